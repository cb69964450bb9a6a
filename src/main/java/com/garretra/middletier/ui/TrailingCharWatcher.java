/*
 * Filters input as it is typed by checking only the end of the text after each change.
 */
package com.garretra.middletier.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Removes the last typed character unless it is a letter, a digit, '_' or '-'.
 */
public class TrailingCharWatcher implements TextWatcher{

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

           String text=s.toString();
           int length=text.length();

           // Empty text, e.g. after deleting everything, has nothing to check.
           if(length==0)
                   return;

           int pos=length-1;
           char last=text.charAt(pos);


           // Only the final character is checked: "ab!" becomes "ab", but "a!b" stays unchanged.
           // Letters and digits include non-ASCII ones.
           if(!Character.isLetterOrDigit(last)&&last!='_'&&last!='-'){
                   // Editing here triggers afterTextChanged again, which checks the new last
                   // character; so pasting "ab!!" ends as "ab".
                   s.delete(pos, length);
           }



    }

}
