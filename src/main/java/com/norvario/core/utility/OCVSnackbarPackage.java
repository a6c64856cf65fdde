/*
 * Carries what a snackbar needs: a string resource or literal text, a delegate run when its action
 * is clicked, and an optional delegate run on dismiss.
 */
package com.norvario.core.utility;

import android.view.View;

import androidx.annotation.StringRes;

import com.norvario.core.transactions.Delegate;

public class OCVSnackbarPackage {

    /**
     * -1 marks that no resource was given. The text constructors leave it at -1, and the resource
     * constructors leave text empty.
     */
    @StringRes
    private int resId = -1;
    private String text = "";

    private Delegate delegate = null;
    private Delegate onDismiss = null;

    public OCVSnackbarPackage(@StringRes int resId, Delegate delegate){
        this.resId = resId;
        this.delegate = delegate;
    }

    public OCVSnackbarPackage(@StringRes int resId, Delegate delegate, Delegate onDismiss){
        this.resId = resId;
        this.delegate = delegate;
        this.onDismiss = onDismiss;
    }

    public OCVSnackbarPackage(String text, Delegate delegate){
        this.text = text;
        this.delegate = delegate;
    }

    public OCVSnackbarPackage(String text, Delegate delegate, Delegate onDismiss){
        this.text = text;
        this.delegate = delegate;
        this.onDismiss = onDismiss;
    }

    @StringRes
    public int getResID(){
        return resId;
    }

    public String getText(){
        return text;
    }

    /**
     * Builds a new listener on each call; delegate is read only when the click happens.
     */
    public View.OnClickListener getAction(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.execute();
            }
        };
    }

    public void onDismiss(){
        if (onDismiss != null){
            onDismiss.execute();
        }
    }

}
