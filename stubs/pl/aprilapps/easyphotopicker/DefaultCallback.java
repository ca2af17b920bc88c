/*
 * Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker, a library that no
 * registry serves): what EasyImage.handleActivityResult reports a picked picture or a failure to.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    /**
     * The picture, as a file of the app's own, from the given source, with the type that
     * openCamera or openGallery was given.
     */
    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    /**
     * The picture could not be had.
     */
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);
}
