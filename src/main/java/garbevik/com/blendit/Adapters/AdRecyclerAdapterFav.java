/*
 * Shows a vector of Ad objects as cards from the item_fav layout, binding them the same way as
 * AdRecyclerAdapter. Each bind copies the ad's contact, price, text, owner and photo data onto a
 * recycled holder, loads the cover with Picasso and picks the heart icon from the Favoris store.
 * Click handling lives in the holder and reads those copied fields: the heart toggles the
 * favourite, and the image saves the ad to shared preferences before starting DetailsActivity. The
 * adapter-level lastPosition rises as new rows are bound and limits the slide-in animation to
 * positions not reached before.
 */
package garbevik.com.blendit.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.Vector;

import garbevik.com.blendit.Blendit;
import garbevik.com.blendit.DAO.Favoris;
import garbevik.com.blendit.Objects.Ad;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.R;
import garbevik.com.blendit.Views.DetailsActivity;

import org.apache.commons.lang3.StringEscapeUtils;

public class AdRecyclerAdapterFav extends
		RecyclerView.Adapter<AdRecyclerAdapterFav.CustomViewHolder>
		implements
		View.OnClickListener {

	/**
	 * Kept by reference. Positions passed to onBindViewHolder index straight into it, so they must
	 * be below its current size.
	 */
	private Vector<Ad> mDataset;
	Context mContext;
	private int lastPosition = -1;
	Blendit app;
	/**
	 * Created once per adapter and reached by every holder through the outer instance, so a toggle
	 * made from any row goes to the same store.
	 */
	private Favoris mFavoris;

	public AdRecyclerAdapterFav(Context context, Vector<Ad> data, Blendit app) {
		this.mDataset = data;
		this.mContext = context;
		mFavoris = new Favoris(context);
		this.app = app;
	}
	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflate the card view for the ad and pass it to the view holder
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_fav, viewGroup, false);
		CustomViewHolder viewHolder = new CustomViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
		Ad ad = mDataset.get(i);

		// id must be set on every bind because the holder's click handler toggles and saves by
		// this id, not by adapter position.
		customViewHolder.setId(ad.id);

		customViewHolder.phone = ad.phone;
		customViewHolder.email = ad.email;
		customViewHolder.nom = ad.nom;
		customViewHolder.prenom = ad.prenom;
		customViewHolder.age = ad.age;
		customViewHolder.emploi = ad.emploi;
		customViewHolder.quartier = ad.quartier;
		customViewHolder.price.setText("  "+ad.price);
		customViewHolder.desc.setText("  "+ad.subject);
		customViewHolder.descTxt = ad.subject;
		customViewHolder.priceTxt=ad.price;
		customViewHolder.owner=ad.ownerId;

		customViewHolder.fullDesc=ad.description;
		// Both are cleared first. imagesSet is built by appending, and imagePath is set only when
		// there are at least two photos, so a recycled holder would otherwise keep the last ad's
		// values.
		customViewHolder.imagesSet="";
		customViewHolder.imagePath=null;
		// Photos "x" and "y" give "<base>x,<base>y,". A one-photo ad still yields one URL here
		// even though its card shows the placeholder.
		for(int e=0;e<ad.photo.size();e++){
			customViewHolder.imagesSet+="http://images.example:8080/base/"+ad.photo.get(e)+",";
			}
		String basePath = "http://images.example:8080/base/";


		// With a single photo the placeholder is shown, otherwise the second photo is the cover
		if(ad.photo.size() ==1){
			Picasso.with(mContext)
					.load(R.drawable.unavailabe)
					.fit()
					.centerCrop()
					.into(customViewHolder.profilepic);
			}
		// Index 1 is used as the cover. With an empty photo list nothing is loaded.
		if(ad.photo.size() >1){
			customViewHolder.imagePath=basePath+ad.photo.get(1);
			Log.e("Ad "+String.valueOf(ad.id)," is "+basePath+ad.photo.get(1));
			Picasso.with(mContext)
					.load(basePath+ad.photo.get(1))
					.fit()
					.centerCrop()
					.into(customViewHolder.profilepic);
			}

		// The heart is recomputed from storage on every bind, so icons stay in line with the store
		// as rows scroll and are reused.
		if (mFavoris.isFavoris(ad.id) == true){

			customViewHolder.favoris.setImageResource(R.drawable.hearticonclicked);
				} else {

			customViewHolder.favoris.setImageResource(R.drawable.hearticonunclicked);
				}



		// Only rows beyond the highest position bound so far slide in; see setAnimation.
		setAnimation(customViewHolder.cv, i);

	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A non-static inner class, so its handler can use the adapter's mContext and mFavoris.
	 */
	public class CustomViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		CardView cv;
		TextView name;
		TextView skillname;
		SimpleDraweeView profilepic;
		TextView desc;
		TextView price;
		ImageView mail;
		ImageView sms;
		ImageView call;
		int id;
		String phone;
		String email;
		String nom;
		String prenom;
		String descTxt;
		String imagePath;
		String age;
		String emploi;
		String priceTxt;
		String imagesSet;
		String fullDesc;
		String owner;
		String quartier;
		ImageView favoris;

		public CustomViewHolder(View view) {
			super(view);
			this.cv = (CardView) view.findViewById(R.id.cv);
			this.favoris = (ImageView) view.findViewById(R.id.star);
			this.desc = (TextView) view.findViewById(R.id.ad_description);
			this.price = (TextView) view.findViewById(R.id.price_field);
			this.profilepic = (SimpleDraweeView) view.findViewById(R.id.profile_image);

			favoris.setOnClickListener(this);
			profilepic.setOnClickListener(this);

			// Hidden after its listener is set; a view that is GONE receives no clicks, so a
			// visitor cannot toggle favourites from this row.
			if(SingletonStoring.isVisitor){
				this.favoris.setVisibility(View.GONE);
				}

		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {


			if (v == favoris) {

				// After toggling, the handler asks the store again and picks the toast and icon
				// from that answer rather than assuming the state flipped.
				mFavoris.toggle(id);

				if (mFavoris.isFavoris(id) == true) {
					Toast.makeText(mContext, "Cette annonce a été ajoutée à vos favoris.", Toast.LENGTH_LONG).show();
					favoris.setImageResource(R.drawable.hearticonclicked);
				} else {
					Toast.makeText(mContext, "Cette annonce a été retirée de vos favoris.", Toast.LENGTH_LONG).show();
					favoris.setImageResource(R.drawable.hearticonunclicked);
				}

			}
			else if (v == sms) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:" + phone));
				mContext.startActivity(sendIntent);
			}
			else if (v == mail) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
			else if (v == call) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				mContext.startActivity(intent);
			}
			else if (v == profilepic) {
				// Saves the cached ad into "preferecnes" under subject, price, photo,
				// extra_images, owner, phone, desc and id. photo is null when the ad had fewer
				// than two photos. commit blocks until the values are written, so they are in
				// place when DetailsActivity starts.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("preferecnes", Context.MODE_PRIVATE).edit();
				editor.putString("subject", descTxt);
				editor.putString("price", priceTxt);
				editor.putString("photo", imagePath);
				editor.putString("extra_images",imagesSet);
				Log.e("owner : ",owner);

				editor.putString("owner",owner);
				editor.putString("phone", phone);
				editor.putString("desc", StringEscapeUtils.unescapeJava(fullDesc));
				editor.putInt("id", id);
				// Records the class name of the context that hosts this list.
				editor.putString("lastActivity", mContext.getClass().getName());
				editor.commit();
				// Launching the details Activity for the selected ad
				Intent i = new Intent(mContext,
						DetailsActivity.class);
				mContext.startActivity(i);
			}





		}
	}


	/**
	 * Example: with lastPosition at 4, a bind at 5 animates and moves it to 5, while a bind at 3
	 * leaves both unchanged. Only rows reached for the first time slide in.
	 */
	private void setAnimation(View viewToAnimate, int position) {
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(mContext,
					android.R.anim.slide_in_left);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}
}
