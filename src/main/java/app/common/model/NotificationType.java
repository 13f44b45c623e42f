/*
 * Three kinds of notice, sale, update and problem, carrying no data.
 */
package app.common.model;

public enum NotificationType {
    Sale, Update, Problem
}
