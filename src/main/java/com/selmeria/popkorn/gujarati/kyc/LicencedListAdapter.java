/*
 * Shows scratch card numbers in a list, each with an activate button. When isDb is true, the
 * constructor first reads the local licence table. It keeps the scratch card ids whose product id
 * is in the student or teacher sets and whose device id matches this device. getView decodes each
 * card and hides its button when the decoded licence number is among those ids. Tapping a button
 * opens MainActivity with the card and finishes the hosting activity.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.registration.ContentActivation;
import com.selmeria.registration.DBResponse;
import com.selmeria.registration.DataInitialization;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.QueryCreator;
import com.selmeria.registration.ScretchCardDecorder;
import com.selmeria.registration.UserPublicData;
import com.selmeria.registration.Util;

import java.util.ArrayList;
import java.util.List;

public class LicencedListAdapter extends BaseAdapter{
	private ArrayList<String> arrayList;
	private Activity context;
	private List<String> license = new ArrayList<String>();
	private boolean isDb;
	/**
	 * Any exception while loading local licences is only printed, so the adapter still works with
	 * whatever ids were collected before it.
	 */
	public LicencedListAdapter(ArrayList<String> jsonArray,Activity context,boolean isDb){
		try{
		this.arrayList=jsonArray;
		this.context=context;
		this.isDb = isDb;
		if (isDb) {
			getLicenseData();
	 	}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the card string; callers needing the card must read
		// arrayList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
 		if(convertView==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.license_row, parent,false) ;
			holder=new ViewHolder();
			holder.tvCard=(TextView)convertView.findViewById(R.id.tv_card);
			holder.btnActivate=(Button)convertView.findViewById(R.id.btn_activate);
			convertView.setTag(holder);

		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Set on every bind because recycled rows still carry the previous card's text.
		holder.tvCard.setText(arrayList.get(position));
 		
		 // When isDb is false, visibility is never set here, so a recycled row keeps the
		 // visibility it had from its last bind.
		 if (isDb) {
			try {
				ContentActivation activation = new ContentActivation(context,arrayList.get(position),new DataInitialization().getInternalData(context, ""),null);
				activation.conversionToPlainText();
				ScretchCardDecorder mDecorder = activation.getDecorder();
				// Cards already licensed on this device need no activate button
				if (mDecorder != null && license.contains(mDecorder.getLicenedNumber())) {
					holder.btnActivate.setVisibility(View.GONE);
				}else{
					holder.btnActivate.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		 }
 		
		// Replaced on every bind so that a recycled row launches with the card at its current
		// position.
		holder.btnActivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("card", arrayList.get(position));
				context.startActivity(intent);
				context.finish();
				
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		TextView tvCard;
		Button btnActivate;
	}
	

	/**
	 * A null cursor records error code 3 on the response and returns with the list empty. An empty
	 * cursor records error code 2, and the loop then adds nothing. The response object is local,
	 * so neither code reaches callers.
	 */
	public void getLicenseData() {
		QueryCreator queryCreator =new QueryCreator(context,UserPublicData.getInstance().getInternalDataBase());
		LicenceInformation licenceInformation=new LicenceInformation();
		DBResponse dbResponse=queryCreator.getRecords(licenceInformation);
		Cursor c=dbResponse.cursor;
		if(c==null){
			dbResponse.ElearningException=new ElearningExceptions(context,3);
			return;
		}
		if(c.getCount()<=0){
			dbResponse.ElearningException=new ElearningExceptions(context,2);
		}
		String curDeviceID = Util.getDeviceUniqueId(context);
		if(c.moveToFirst())
		{
			do{
				int product_id = c.getInt(c.getColumnIndex("product_id"));
				// Trimmed before comparing, so stored ids with surrounding whitespace still match
				// the current device id.
				String deviceID = c.getString(c.getColumnIndex("device_id")).trim();
				// Rebuilt for every row; it holds the student ids followed by the teacher ids.
				ArrayList<Integer> productIds = new ArrayList<>();
				productIds.addAll(AppConstant.PRODUCT_ID_STUDENT);
				productIds.addAll(AppConstant.PRODUCT_ID_TEACHER);
				if (productIds.contains(product_id) && deviceID.equals(curDeviceID)) {
					license.add(c.getString(c.getColumnIndex("scratch_card_id")));
				}
			}while(c.moveToNext());
			
		}
	}

}
