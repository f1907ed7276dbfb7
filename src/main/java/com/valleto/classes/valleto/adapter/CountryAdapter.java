/*
 * BaseAdapter for a Spinner of Country entries, both views using the item_country layout. getView
 * draws the selected entry as "+" and the country number only. getDropDownView draws each list
 * entry as the name followed by the number. Both reuse convertView when given and inflate
 * otherwise. setCountries swaps the list and refreshes.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of the mobile number prefix: the closed spinner shows "+countryNumber", the drop
 * down list shows the country name with its number.
 */
public class CountryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Country> countries = new ArrayList<>();

    public CountryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setCountries(List<Country> countries) {
        // Null becomes an empty list, so getCount returns 0 instead of failing.
        this.countries = countries == null ? new ArrayList<Country>() : countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order, not the country.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_country, parent, false);
        TextView countryNameView = (TextView) view.findViewById(R.id.tv_country_name);
        // Closed spinner: a country number of 7 shows as "+7".
        countryNameView.setText("+" + getItem(position).getCountryNumber());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_country, parent, false);
        TextView countryNameView = (TextView) view.findViewById(R.id.tv_country_name);
        Country country = getItem(position);
        // Open list: name, a space, then "+" and the number.
        countryNameView.setText(country.getCountryName() + " +" + country.getCountryNumber());
        return view;
    }
}
