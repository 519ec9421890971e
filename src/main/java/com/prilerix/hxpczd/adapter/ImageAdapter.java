/*
 * Backs a grid of picked photos, with one cell per bitmap plus a final cell. That final cell opens
 * a multi-image picker or, when nine images are already held, shows a limit toast. The bitmap list
 * and the path list are kept in step by index: deleting a cell removes that index from both and
 * rewrites the count in the caller's TextView. The type given at construction picks which of three
 * request codes the picker is started with.
 */
package com.prilerix.hxpczd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.activity.ShowImageActivity;
import com.prilerix.hxpczd.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Request codes passed to the picker for type 1, 2 and 3 respectively.
	 */
	public static final int REQUEST_IMAGE1=12;
	public static final int REQUEST_IMAGE2=13;
	public static final int REQUEST_IMAGE3=14;
	private static final int PERMISSIONS_REQUEST_MAKE_PHOTO =101 ;
	List<Bitmap> imlist = new ArrayList<Bitmap>();
	Activity context;
	ImageView im;
	ImageView im_delate;
	/**
	 * Given to the picker as its already-selected list; nothing in this class adds to it.
	 */
	public ArrayList<String> selectedImagePath=new ArrayList<String>();
	private int type;
	private ArrayList<String> imagePath;
	private TextView textView;
	public ImageAdapter(Activity context, List<Bitmap> imlist, int type, ArrayList<String> imagePath, TextView textView) {
		super();
		this.context = context;
		this.imlist = imlist;
		this.type=type;
		this.imagePath=imagePath;
		this.textView=textView;
	}
	/**
	 * Replaces both lists together. They must keep the same length and order, since a cell's index
	 * is used in both.
	 */
	public void AdapterChange(List<Bitmap> imlist,ArrayList<String> imagePath){
		this.imlist=imlist;
		this.imagePath=imagePath;
		notifyDataSetChanged();
	}
	public List<String> getImagePath(){
		return this.imagePath;
	}
	@Override
	public int getCount() {
		return imlist.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // A fresh item is inflated on every call and convertView is ignored, so no listener or
		 // visibility from an earlier row carries over.
		 View viewItems=LayoutInflater.from(context).inflate(R.layout.gv_aandq_item, null);
		im = (ImageView) viewItems.findViewById(R.id.im_gv_aandq);
		im_delate = (ImageView)viewItems.findViewById(R.id.im_gv_aandq_delate);
		if (position < imlist.size()) {
			im.setImageBitmap(imlist.get(position));
			im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowImageActivity.class);
					intent.putStringArrayListExtra("images", imagePath);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
			im_delate.setImageResource(R.drawable.tianjia_11);
			im_delate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imlist.remove(position);
					imagePath.remove(position);
					// Keeps the label text before the first "(" and appends the new count. For
					// example, "Photos(3/9)" becomes "Photos(2/9)" after one deletion.
					textView.setText(textView.getText().toString().split("\\(")[0]+"("+imlist.size()+"/9"+")");
					notifyDataSetChanged();
				}
			});
		} else if (position == imlist.size()) {
			// With nine images the last cell gets no add icon and no picker listener, only the
			// toast, which appears each time this cell is drawn.
			if(imlist.size()==9) {
				ToastUtils.showShort(context,"最多只能添加9张图片!");
			}else {
				viewItems.findViewById(R.id.im_gv_aandq_delate).setVisibility(View.GONE);
				im.setImageResource(R.drawable.tianjia_03);
				im.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (type == 1) {
							// The picker is limited to the remaining slots; with 4 images held, up
							// to 5 more can be chosen.
							MultiImageSelector.create(context)
									.showCamera(true)
									.count(9 - imlist.size())
									.origin(selectedImagePath)
									.start(context, REQUEST_IMAGE1);
						} else if (type == 2) {
							MultiImageSelector.create(context)
									.showCamera(true)
									.count(9 - imlist.size())
									.origin(selectedImagePath)
									.start(context, REQUEST_IMAGE2);
						} else if (type == 3) {
							MultiImageSelector.create(context)
									.showCamera(true)
									.count(9 - imlist.size())
									.origin(selectedImagePath)
									.start(context, REQUEST_IMAGE3);
						}
                    }
                });
            }
        }

		return viewItems;
	}

}
