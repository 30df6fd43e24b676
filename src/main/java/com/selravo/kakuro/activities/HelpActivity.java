package com.selravo.kakuro.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.selravo.kakuro.R;

/**
 * The rules of the game and how to play it.
 */
public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
