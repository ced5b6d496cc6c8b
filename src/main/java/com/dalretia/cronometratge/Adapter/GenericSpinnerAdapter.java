/*
 * Backs a spinner with a string list whose position 0 is the hint, so item i of the given list
 * sits at position i + 1.
 */
package com.dalretia.cronometratge.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hint at position 0 and the items from position 1.
 */
public class GenericSpinnerAdapter extends ArrayAdapter<String> {

    public GenericSpinnerAdapter(Context context, Spinner spinner, int layout, List<String> items, String hint, boolean option1, int option2, boolean option3) {
        super(context, layout, withHint(hint, items));
    }

    /**
     * Builds a new list and leaves the caller's list unchanged.
     */
    private static List<String> withHint(String hint, List<String> items) {
        List<String> list = new ArrayList<>();
        list.add(hint);
        list.addAll(items);
        return list;
    }
}
