package app.filepicker;

/** Receives the path the user chose in the storage chooser. */
public interface PathCallback {
    void onPathChosen(String path);
}
