/*
 * Reuses ToastDialog, only setting the label that makes it add a second 取消 button that closes the
 * dialog.
 */
package com.zalbevio.pet;

/**
 * A question with 确定 and 取消: runnable runs only on 确定, after the dialog has closed.
 */
public class SelectDialog extends ToastDialog {
    SelectDialog(MainActivity self, float w, float h, float t, String title, String text, Runnable runnable) {
        super(self, w, h, t, title, text, runnable);
        cancel = "取消";
    }
}
