/*
 * Screen for exit passes: a toolbar with a title, a back button that finishes the activity, and
 * one CusChildFragment placed in R.id.fl_container. All of this is set up in onCreate through
 * initView; initData and initListener do nothing.
 */
package com.quararo.androidproperty.actvity.service;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararo.androidproperty.R;
import com.quararo.androidproperty.fragment.service.servicecount.CusChildFragment;

import zuo.biao.library.base.BaseActivity;

public class OutdoorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor);
        initView();
    }

    @Override
    public void initView() {

        ((TextView) $(R.id.tv_toolbar_title)).setText("出门条");
        ((ImageView) $(R.id.iv_toolbar_left, this)).setVisibility(View.VISIBLE);
        // After a recreation (e.g. a rotation) the restored fragment is kept and none is added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            // Adding the fragment only when the container is empty keeps a restored fragment from
            // being stacked under a new one.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            CusChildFragment cusChildFragment = new CusChildFragment();
            fragmentTransaction.add(R.id.fl_container, cusChildFragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon was registered with this activity as its listener when initView bound
            // it.
            case R.id.iv_toolbar_left:
                finish();
                break;

        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
