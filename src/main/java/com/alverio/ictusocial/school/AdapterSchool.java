/*
 * Spinner adapter over a list of schools in which both the closed spinner and its drop-down rows
 * come from getCustomView, so they look the same. Each row shows the school's logo, name and id
 * code.
 */
package com.alverio.ictusocial.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alverio.ictusocial.R;

import com1.util.Var;

import java.util.List;

public class AdapterSchool extends ArrayAdapter<School> {
    private Context context;
    private List<School> listSchool;

    public AdapterSchool(Context context, int resource, List<School> listSchool) {
        // The same list goes to the superclass, so item count and positions match listSchool. The
        // resource id is used only by the superclass, as rows are inflated from item_school.
        super(context, resource, listSchool);
        this.context = context;
        this.listSchool = listSchool;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_school, null);
        SpinnerNetworkImageView iv = (SpinnerNetworkImageView) row.findViewById(R.id.iv);
        TextView tvName = (TextView) row.findViewById(R.id.tvName);
        TextView tvIdSchool = (TextView) row.findViewById(R.id.tvIdSchool);
        School subject = listSchool.get(position);
        // The logo URL goes through Var.getUrl, and the same person icon is passed for both
        // drawable arguments.
        Var.setSpinerImage(iv, Var.getUrl(subject.getUrlLogo()), R.drawable.ic_persion, R.drawable.ic_persion);
        tvName.setText(subject.getName());
        tvIdSchool.setText(subject.getIdSchool());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
