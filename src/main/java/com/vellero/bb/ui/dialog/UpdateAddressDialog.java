/*
 * Province and city picker built from two linked wheels. The constructor parses address.json from
 * the assets into a list of provinces, each with its cities, and fills the province wheel.
 * Whenever a fling on the province wheel ends, the city wheel is refilled with that province's
 * cities and moved to its first entry. Confirm passes the selected province and city to the
 * delegate, and show(province, city) preselects a saved address.
 */
package com.vellero.bb.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellero.bb.App;
import com.vellero.bb.R;
import com.vellero.bb.model.City;
import com.vellero.bb.model.Province;
import com.vellero.bb.ui.widget.wheelview.TosGallery;
import com.vellero.bb.ui.widget.wheelview.WheelView;
import com.vellero.bb.util.AssetsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户地址编辑{@link Dialog}
 */
public class UpdateAddressDialog extends BaseDialog implements TosGallery.OnEndFlingListener {
    private WheelView mProvinceWv;
    private ProvinceAdapter mProvinceAdapter;
    private WheelView mCityWv;
    private CityAdapter mCityAdapter;

    private UpdateAddressDialogDelegate mDelegate;

    /**
     * Parsed once in the constructor and not changed afterwards. It must not be empty, because the
     * reset and the lookups fall back to index 0.
     */
    private List<Province> mProvinces;

    public UpdateAddressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_update_address);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mProvinceWv = getViewById(R.id.wv_update_address_province);
        mCityWv = getViewById(R.id.wv_update_address_city);
        mProvinceAdapter = new ProvinceAdapter();
        mProvinceWv.setAdapter(mProvinceAdapter);
        mCityAdapter = new CityAdapter();
        mCityWv.setAdapter(mCityAdapter);
        getViewById(R.id.v_update_address_transparent).setOnClickListener(this);
        getViewById(R.id.tv_update_address_confirm).setOnClickListener(this);
        getViewById(R.id.tv_update_address_cancel).setOnClickListener(this);
        mProvinceWv.setOnEndFlingListener(this);
        String configStr = AssetsUtils.getString("address.json");
        // The TypeToken keeps the generic ArrayList<Province> type, so Gson builds Province
        // objects rather than maps.
        mProvinces = new Gson().fromJson(configStr, new TypeToken<ArrayList<Province>>() {
        }.getType());
        resetData();
    }

    private void resetData() {
        mProvinceAdapter.setDatas(mProvinces);
        // The city wheel starts with the first province's cities so both wheels agree.
        mCityAdapter.setDatas(mProvinces.get(0).cities);
        mProvinceWv.setSelection(0);
        mCityWv.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        // Every tap dismisses. Only the confirm text reads the two selected positions and reports
        // them, while the backdrop and cancel close without a result.
        dismiss();

        if (mDelegate != null) {
            if (v.getId() == R.id.tv_update_address_confirm) {
                int provincePosition = mProvinceWv.getSelectedItemPosition();
                Province province = mProvinceAdapter.getItem(provincePosition);
                int cityPosition = mCityWv.getSelectedItemPosition();
                City city = mCityAdapter.getItem(cityPosition);
                mDelegate.updateAddressConfirm(province, city);
            }
        }
    }

    public void setDelegate(UpdateAddressDialogDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onEndFling(TosGallery v) {
        // Only the province wheel has this listener, so a city fling never reloads anything. The
        // city selection goes back to 0 because the old index may not exist in the new list.
        int position = mProvinceWv.getSelectedItemPosition();
        mCityAdapter.setDatas(mProvinces.get(position).cities);
        mCityWv.setSelection(0);
    }

    /**
     * 展示当前地址
     */
    public void show(String province, String city) {
        if (province != null && city != null) {
            int provinceSelection = 0;
            int citySelection = 0;

            // Linear search with no break, so the last province with that name wins. If none
            // matches, the index stays 0, and the city is then looked up among the first
            // province's cities.
            for (int i = 0; i < mProvinces.size(); i++) {
                if (mProvinces.get(i).name.equals(province)) {
                    provinceSelection = i;
                }
            }

            List<City> cities = mProvinces.get(provinceSelection).cities;
            // The city wheel is refilled before its selection is set, so the index refers to the
            // right list.
            mCityAdapter.setDatas(cities);

            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).name.equals(city)) {
                    citySelection = i;
                }
            }

            mProvinceWv.setSelection(provinceSelection);
            mCityWv.setSelection(citySelection);
        } else {
            // A null province or city restores the default selection of the first province and its
            // first city.
            resetData();
        }
        super.show();
    }

    public interface UpdateAddressDialogDelegate {
        void updateAddressConfirm(Province province, City city);
    }

    private static final class CityAdapter extends BGAAdapterViewAdapter<City> {
        /**
         * Both adapters use the application context and the same item_address row, showing only
         * the name.
         */
        public CityAdapter() {
            super(App.getInstance(), R.layout.item_address);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, City city) {
            helper.setText(R.id.tv_item_address_content, city.name);
        }
    }

    private static final class ProvinceAdapter extends BGAAdapterViewAdapter<Province> {
        public ProvinceAdapter() {
            super(App.getInstance(), R.layout.item_address);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Province province) {
            helper.setText(R.id.tv_item_address_content, province.name);
        }
    }
}
