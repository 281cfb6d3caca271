/*
 * Binds one row of the preview list: it looks up the image, page-number and container views, sizes
 * the image or resets it to a default picture, and reports taps on the image to an
 * OnItemClickListener with the row's adapter position.
 */
package com.cybezo.decoder.thumb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.R;

public class PreviewItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	public ImageView imageView = null;
	public TextView pageNumberView = null;
	public FrameLayout pageContainer = null;
	private OnItemClickListener itemClickListener;

	public PreviewItemViewHolder(View view, OnItemClickListener itemClickListener)
	{
		super(view);
		imageView = (ImageView) view.findViewById(R.id.PreviewPageImageView);
		pageNumberView = (TextView) view.findViewById(R.id.PreviewPageNumber);
		pageContainer = (FrameLayout) view.findViewById(R.id.PreviewPageLinearLayout);
		// Only the image view gets the click listener, so taps on the page number or the container
		// are not reported.
		imageView.setOnClickListener(this);
		this.itemClickListener = itemClickListener;
	}

	public void setImageSize(int w, int h)
	{
		// The cast needs the image view's params to be FrameLayout params; when none are set yet,
		// new ones of size w by h are created.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		if (params != null)
		{
			params.width = w;
			params.height = h;
		}else {
			params = new FrameLayout.LayoutParams(w,h);
		}
		imageView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v)
	{
		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	public void setDefaultImage()
	{
		imageView.setImageResource(R.drawable.decoder_default_image);
	}

	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
	}
}
