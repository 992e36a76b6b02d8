package com.nornenix;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Build scaffold, not app code: stands in for NPHomePage.kt, which needs the services module's
 * base (MainActivity) to compile, so that HomePage can name the screen it opens. The issue that
 * takes NPHomePage.kt into the build deletes this file and src/pending.
 */
public class NPHomePage extends AppCompatActivity {
}
