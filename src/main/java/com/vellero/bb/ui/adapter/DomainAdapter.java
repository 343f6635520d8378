/*
 * ListView adapter over an AllDomain response. Its row count is the size of the response's list,
 * and each item and id is the row position itself.
 */
package com.vellero.bb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellero.bb.model.resp.AllDomain;

public class DomainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private AllDomain mDomain;
	private Context mcontext;

	public DomainAdapter(Context context, AllDomain domain) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDomain = domain;
	}
	@Override
	public int getCount() {
		// mDomain and its list must be non-null whenever the list asks for a count.
		return mDomain.list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
