/*
 * On creation, the activity gives its fragment coordinator a new ManifestFragment with empty
 * arguments. That fragment later passes its ManifestBuilder back through setManifestBuilder, so
 * builder stays null until the fragment's view has been created.
 */
package com.norvario.manifest;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.utility.OCVArgs;
import com.norvario.manifest.builders.ManifestBuilder;

public class ManifestActivity extends CoordinatorActivity {

    protected ManifestBuilder builder = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentCoordinator.newFragment(ManifestFragment.newInstance(this, new OCVArgs()));
    }

    public void setManifestBuilder(ManifestBuilder builder) {
        this.builder = builder;
    }

}
