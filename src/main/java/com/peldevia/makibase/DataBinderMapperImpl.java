package com.peldevia.makibase;

import android.util.SparseIntArray;

import h.j.a_2;

/**
 * DataBinder class for data binding library utilities
 */
public class DataBinderMapperImpl extends a_2 {
  static {
    new SparseIntArray(0);
  }
}
