/*
 * Shows the stretch edit tutorial layout as a plain screen. show only builds the launching intent,
 * which the caller must start.
 */
package com.dradebex.spring.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradebex.spring.free.R;

public class StretchEditTutorial extends BaseTutorial{
    public static Intent show(Activity acticity) {
        return new Intent(acticity, StretchEditTutorial.class);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.tutorial_stretch_edit);
    	
    }
}
