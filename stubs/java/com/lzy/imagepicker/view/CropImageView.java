package com.lzy.imagepicker.view;

/**
 * Stand-in for ImagePicker's CropImageView (com.lzy.imagepicker.view): only its crop frame
 * Style, which the app passes to ImagePicker.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
