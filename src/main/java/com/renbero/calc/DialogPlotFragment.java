/*
 * Shows a formula's plot in a dialog: newInstance stores the formula in the arguments bundle,
 * onCreate reads it back into the field, and onCreateView inflates the plotting layout and passes
 * the formula to its CanvasView.
 */
package com.renbero.calc;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogPlotFragment extends DialogFragment {
    String formula;

    static DialogPlotFragment newInstance(String f) {
        DialogPlotFragment dpf = new DialogPlotFragment();
        //Supply the formula as an argument.
        Bundle args = new Bundle();
        args.putString("formula", f);
        dpf.setArguments(args);
        return dpf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive when the framework recreates the fragment; without newInstance,
        // getArguments() returns null here.
        formula = getArguments().getString("formula");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plotting_fragment, container, false);
        CanvasView cv = v.findViewById(R.id.plotview);
        cv.setFormula(formula);
        return v;
    }
}
