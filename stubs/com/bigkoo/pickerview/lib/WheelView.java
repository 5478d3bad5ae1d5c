// Stand-in for Android-PickerView 3.x's WheelView (lib.WheelView), as the app uses it: one column
// of options, here a single-choice list showing the items' texts; the listener hears the index the
// user picks.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {

    public interface OnWheelListener {
        void onItemChanged(int index);
    }

    private OnWheelListener mOnWheelListener;

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnWheelListener != null) {
                    mOnWheelListener.onItemChanged(position);
                }
            }
        });
    }

    public void setOnWheelListener(OnWheelListener listener) {
        mOnWheelListener = listener;
    }

    /** Shows the items; an empty or null list hides the column. */
    public void setItems(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, texts));
        setVisibility(texts.isEmpty() ? GONE : VISIBLE);
    }

    public int getCurrentItem() {
        return Math.max(getCheckedItemPosition(), 0);
    }

    public void setCurrentItem(int index) {
        int count = getCount();
        if (count > 0) {
            index = Math.min(Math.max(index, 0), count - 1);
            setItemChecked(index, true);
            setSelection(index);
        }
    }
}
