/*
 * Shows a rename dialog with a prefilled name, preselects the part before the last dot, and passes
 * the entered text to a caller-supplied function when OK is pressed. The field border and a delete
 * button follow the text: empty text gives a red border and hides the button. The dialog closes
 * only when the function returns true, so a blank entry or a false result leaves it open with a
 * red border.
 */
package com.zenrivio.droidkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IFunction;

public class FileInputNameDialog {

    public static void start(Context context, InputFilter[] filters, int titleResId, String text, int hintResId, IFunction<String, Boolean> function) {

        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.rename_layout);
        dialog.getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(titleResId);
        EditText editText = dialog.findViewById(R.id.rename_edit);
        editText.setFilters(filters);
        editText.setHint(hintResId);
        editText.setText(text);
        // Runs on every later edit, including the setText calls in the click handlers below, so
        // the delete button and the border always show whether the field is empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogMessagerUtil.debug(getClass(), "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogMessagerUtil.debug(getClass(), "onTextChanged");
                dialog.findViewById(R.id.edit_delete).setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                editText.setBackgroundResource(editText.getText().length() > 0 ? R.drawable.stroke_edit_5dp : R.drawable.stroke_edit_red_5dp);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogMessagerUtil.debug(getClass(), "afterTextChanged");
            }
        });
        // Gaining focus hides the delete button and clears the hint. The next edit makes the
        // button visible again through the watcher.
        editText.setOnFocusChangeListener((u, hasFocus) -> {
            if (hasFocus) {
                dialog.findViewById(R.id.edit_delete).setVisibility(View.GONE);
                editText.setHint("");
            }
        });
        editText.setSelectAllOnFocus(true);

        // text must not be null. For "report.final.pdf" the last dot is at index 12, so
        // "report.final" is selected, and typing replaces only the base name and keeps ".pdf".
        if (text.contains(".")) {
            setEditFocus(editText);
            int pointIndex = text.lastIndexOf(".");
            Selection.setSelection(editText.getText(), 0, pointIndex);
        }

        // When there is a dot, clearing keeps the extension: "a.b.txt" becomes ".txt" with the
        // cursor at 0, ready for a new base name.
        dialog.findViewById(R.id.edit_delete).setOnClickListener(v -> {
            if (editText.getText().toString().contains(".")) {
                editText.setText(editText.getText().toString().substring(editText.getText().toString().lastIndexOf(".")));
                editText.setSelection(0);
            } else {
                editText.setText("");
                editText.setHint("");
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());

        // Whitespace-only text is wiped and marked red without calling the function. With a null
        // function, OK never closes the dialog.
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            if (editText.getText().toString().trim().length() <= 0) {
                editText.setText("");
                editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                return;
            }
            if (function != null) {
                Boolean apply = function.apply(editText.getText().toString());
                if (apply) {
                    dialog.dismiss();
                } else {
                    editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                }
            }
        });
        dialog.show();
    }

    private static void setEditFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

}
