/*
 * Lets the user pick service items from a prescription list passed in the intent and returns them
 * as "selectDataList". initData wraps each prescription item in a ServiceItem; when none exist, it
 * shows a notice instead, and initView then hides the confirm action. Selection is kept in the
 * adapter's static mSelectedPositions, keyed by position in datas. initView pre-marks items whose
 * ids appear in checkedServiceItemList, and the item click listener toggles marks while keeping
 * selectDatas in step. Confirm gathers the marked items, deduplicates them and finishes with
 * RESULT_OK.
 */
package com.health.client.common.archive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.SelectPrescriptionItemAdapter;
import com.health.client.common.item.ServiceItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPrescriptionServiceActivity extends BaseListActivity{
	/**
	 * Row source: the index of an item here equals its adapter position and its key in
	 * mSelectedPositions.
	 */
	private List<ServiceItem> datas=new ArrayList<ServiceItem>();
	/**
	 * Items currently marked, kept in step with mSelectedPositions by the pre-marking loop and the
	 * click listener.
	 */
	private List<ServiceItem> selectDatas = new ArrayList<ServiceItem>();
	private RecyclerView mRecyclerView;
	private List<ServiceItem> dataItemList;
	private LinearLayout addPrescriptionLayout;
	private List<PrescriptionItemInfo> prescriptionItemList;
	private SelectPrescriptionItemAdapter selectPrescriptionItemAdapter;
	private TextView tvNoPrescription;
	private List<ServiceItem> dataItemList2;
	/**
	 * Items chosen on an earlier visit; matched by id to pre-mark rows.
	 */
	private List<TaskItemInfo> checkedServiceItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service);
		initData();
		initView();
	}
	
	private void initData(){
		Intent intent = getIntent();
		prescriptionItemList = (List<PrescriptionItemInfo>)intent.getSerializableExtra("prescriptionItemListByAppoint");
		checkedServiceItemList = (List<TaskItemInfo>)intent.getSerializableExtra("checkedServiceItemList");
		if(prescriptionItemList != null && prescriptionItemList.size()>0) {
			for(int i=0; i<prescriptionItemList.size(); i++) {
				PrescriptionItemInfo prescriptionItem = prescriptionItemList.get(i);
				ServiceItem serviceItem = new ServiceItem(0, prescriptionItem);
				datas.add(serviceItem);
			}			
		} else {
			// Works here because setContentView runs before initData.
			tvNoPrescription = (TextView) findViewById(R.id.tv_no_prescription);
			tvNoPrescription.setVisibility(View.VISIBLE);
			tvNoPrescription.setText("住院会员需从处方选择服务项，该会员还没有处方\n"+"请首先为会员建处方，并把需要做的服务项加入处方中");
		}
	}
	
	private void initView() {

		initTitle(getString(R.string.select_service));
		TextView confirm = (TextView) mTitleBar.setRightTool(2);
		confirm.setText(getString(R.string.confirm));
		confirm.setTextColor(Color.parseColor("#FFB858"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dataItemList = new ArrayList<ServiceItem>();
				dataItemList2 = new ArrayList<ServiceItem>();

				if(selectDatas != null && selectDatas.size()>0) {
					for(int i=0; i<selectDatas.size(); i++) {
						PrescriptionItemInfo prescriptionItemInfo = selectDatas.get(i).prescriptionItemInfo;

						ServiceItem serviceItem = new ServiceItem(0, prescriptionItemInfo);
						dataItemList.add(serviceItem);
					}
				}

				if (checkedServiceItemList != null) {
					for(int i=0; i<checkedServiceItemList.size(); i++) {
						TaskItemInfo taskItem = checkedServiceItemList.get(i);
						PrescriptionItemInfo prescriptionItem = new PrescriptionItemInfo();
						prescriptionItem.setId(taskItem.getId());
						prescriptionItem.setName(taskItem.getName());
						prescriptionItem.setCategoryName(taskItem.getCategoryName());
						prescriptionItem.setRegimenName(taskItem.getRegimenName());
						prescriptionItem.setServiceDuration(taskItem.getServiceDuration());

						ServiceItem serviceItem = new ServiceItem(0, prescriptionItem);
						dataItemList.add(serviceItem);
					}
				}

				// Only dataItemList2, built from positions marked true, goes into the result.
				SparseBooleanArray selectedPositions = SelectPrescriptionItemAdapter.mSelectedPositions;
				// iterate the stored entries; keys are the item positions
				for(int i=0; i<selectedPositions.size(); i++) {
					// Deselected positions stay stored with false, so each value is checked.
					// {0:true, 2:false, 3:true} yields datas[0] and datas[3].
					if(selectedPositions.valueAt(i)) {
						ServiceItem serviceItem = datas.get(selectedPositions.keyAt(i));
						dataItemList2.add(serviceItem);
					}
				}
				// With nothing marked, a toast is shown and the screen stays open.
				if(dataItemList2 != null && dataItemList2.size()>0) {
					List<ServiceItem> temp = removeDuplicate(dataItemList2);
					Intent intent = new Intent();
					intent.putExtra("selectDataList", (Serializable)temp);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(SelectPrescriptionServiceActivity.this,  "请选择服务", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// initData has already run, so the notice's visibility is set by the time this is checked.
		if(tvNoPrescription != null && tvNoPrescription.getVisibility() == View.VISIBLE) {
			confirm.setVisibility(View.GONE);
		}

		mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_list);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		DefaultItemAnimator itemAnimator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
		// Turning off change animations stops each notifyItemChanged toggle from cross-fading the
		// row.
		itemAnimator.setSupportsChangeAnimations(false);

		selectPrescriptionItemAdapter = new SelectPrescriptionItemAdapter(this, datas);
		mRecyclerView.setAdapter(selectPrescriptionItemAdapter);
		
		SparseBooleanArray selectedPositions = SelectPrescriptionItemAdapter.mSelectedPositions;
		if(checkedServiceItemList != null) {
			for(int i=0; i<checkedServiceItemList.size(); i++) {
				String id = checkedServiceItemList.get(i).getId();
				for(int j = 0; j<datas.size(); j++) {
					// Only the first row with a matching id is marked (break), and ids not present
					// in datas are skipped.
					if(id.equals(datas.get(j).prescriptionItemInfo.getId())) {
						selectedPositions.put(j, true);
						selectPrescriptionItemAdapter.notifyItemChanged(j);
						selectDatas.add(datas.get(j));
						break;
					}
				}
			}
		}
		
		selectPrescriptionItemAdapter.setOnItemClickListener(new SelectPrescriptionItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				SparseBooleanArray selectedPositions = SelectPrescriptionItemAdapter.mSelectedPositions;
				// get returns false for a position never stored, so the first click marks it.
				if(!selectedPositions.get(position)) {
					selectedPositions.put(position, true);
					selectPrescriptionItemAdapter.notifyItemChanged(position);
					selectDatas.add(datas.get(position));
				} else {
					selectedPositions.put(position, false);
					selectPrescriptionItemAdapter.notifyItemChanged(position);
					// Removes the first element equal to the clicked row's item.
					selectDatas.remove(datas.get(position));
				}
			}
		});
		
	}
	

	/**
	 * Base-class hooks left inert: type 0 and no local cache directory.
	 */
	@Override
	protected int getMoreType() {
		return 0;
	}

	@Override
	protected String getLocalCacheDir() {
		return null;
	}
	
	/**
	 * Same in-place pass as the risk list: a later item sharing an id or name with an earlier one
	 * is removed, so the earliest survives. Example: [X(id1), Y(id1)] becomes [X].
	 */
	public static List removeDuplicate(List<ServiceItem> list)  {
	    for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {  
	        for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )  {  
	            if  (list.get(j).prescriptionItemInfo.getId().equals(list.get(i).prescriptionItemInfo.getId())||list.get(j).prescriptionItemInfo.getName().equals(list.get(i).prescriptionItemInfo.getName()))  {  
	                list.remove(j);  
	            }  
	        }  
	    }
	    return  list;  
	}

	@Override
	protected void onImageLoaded(View view, int position, String url, int scrollState,
								 Bitmap bitmap) {

	}

	@Override
	protected void onAvatarLoaded(View view, int scrollState, String url, Bitmap bitmap) {

	}

	
	
}
