package com.meldavo.nativenetworking.meeting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;

import java.util.List;

/**
 * Lists string choices. The row whose value equals the selected value is drawn in the accept color
 * with a check drawable at its end.
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder>{
    private List<String> choicesText;
    private List<String> choicesValues;
    private OnItemClickListener listener;
    private String selectedChoice;
    private Drawable selectedDrawableIndicator;

    public StringAdapter(List<String> choicesText, List<String> choicesValues) {
        this.choicesText = choicesText;
        this.choicesValues = choicesValues;
    }

    @Override
    public StringAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.location_list_item, parent, false);
        // Return a new holder instance
        StringAdapter.ViewHolder viewHolder = new StringAdapter.ViewHolder(contactView);

        // Built here because a context is first available here. Every selected row shows the most
        // recently built instance.
        selectedDrawableIndicator = ContextCompat.getDrawable(context, R.drawable.we_check);
        selectedDrawableIndicator.setColorFilter(ContextCompat.getColor(context, R.color.accept_color),
                PorterDuff.Mode.SRC_IN);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StringAdapter.ViewHolder holder, int position) {
        // Rows display the text list and return the value list, while the count comes from the text list.
        // choicesValues therefore needs at least as many entries as choicesText.
        setListViewItemForLocation(holder.textview, choicesValues.get(position));
        holder.textview.setText(choicesText.get(position));

    }

    @Override
    public int getItemCount() {
        // A null text list shows an empty list instead of failing.
        return choicesText == null ? 0 : choicesText.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set
        // as you render a row
        public TextView textview;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(final View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            textview = (TextView) itemView.findViewById(R.id.item);
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION occurs while a row is being removed or before the next
                        // layout. A click at that moment is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, choicesValues.get(position));
                        }
                    }
                }
            });
        }
    }

    private void setListViewItemForLocation(View view, String choice) {
        final TextView textView = (TextView) view;
        textView.setText(choice);
        if (isSelectedLocation(choice)) {
            setSelected(textView);
        } else {
            setNotSelected(textView);
        }
    }


    private boolean isSelectedLocation(String choice) {
        // A null choice is never selected, even when selectedChoice is also null.
        return choice != null && choice.equals(selectedChoice);
    }

    private void setSelected(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.accept_color));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, selectedDrawableIndicator, null);
    }

    private void setNotSelected(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorPrimaryGray));
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Only stores the value. Existing rows change only when they are bound again, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedStringValue(String choice) {
        selectedChoice = choice;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String value);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
