package com.nortaren.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Galleria delle foto del centro.
 */
@SuppressWarnings("deprecation")
public class FotoActivity extends Activity {

	static final int[] FOTO = { R.drawable.sala_attesa, R.drawable.lab1, R.drawable.tac, R.drawable.rm_signa };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto);
		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return FOTO.length;
			}

			@Override
			public Object getItem(int position) {
				return FOTO[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ImageView image = view == null ? new ImageView(FotoActivity.this) : (ImageView) view;
				image.setImageResource(FOTO[position]);
				image.setLayoutParams(new Gallery.LayoutParams(320, 240));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				return image;
			}
		});
	}
}
