/*
 * Shows a vector of Ad objects as cards in a RecyclerView. onCreateViewHolder inflates one card
 * per holder, and onBindViewHolder copies the ad's fields onto that recycled holder, loads the
 * cover with Picasso and sets the heart icon from the Favoris store. Each holder keeps those
 * copied fields so its own click handler can act without going back to the dataset: the heart
 * toggles the favourite, and the image saves the ad to shared preferences and opens
 * DetailsActivity. The lastPosition field is shared across binds and limits the slide-in animation
 * to rows at new, higher positions.
 */
package garbevik.com.blendit.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class AdRecyclerAdapter extends
		RecyclerView.Adapter<AdRecyclerAdapter.CustomViewHolder> implements
		View.OnClickListener {

	/**
	 * Held by reference, not copied, so getItemCount always reports the caller's vector as it
	 * currently stands.
	 */
	private Vector<Ad> mDataset;
	Context mContext;
	/**
	 * Highest position animated so far. It starts at -1 so that position 0 counts as new.
	 */
	private int lastPosition = -1;
	String thename = "";
	Blendit app;
	private Favoris mFavoris;

	public AdRecyclerAdapter(Context context, Vector<Ad> data, Blendit app) {
		this.mDataset = data;
		this.mContext = context;
		// A single Favoris instance, shared by the binding code and by every holder's click
		// handler through the outer-class reference.
		mFavoris = new Favoris(context);
		this.app = app;
	}
	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflate the card view for the ad and pass it to the view holder
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.adviewdetailcontent2, viewGroup, false);
		CustomViewHolder viewHolder = new CustomViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
		// Every holder field is overwritten on each bind because RecyclerView reuses holders for
		// other positions. A field left unset would keep the previous ad's value.
		Ad ad = mDataset.get(i);

		customViewHolder.setId(ad.id);
		customViewHolder.phone = ad.phone;
		customViewHolder.email = ad.email;
		customViewHolder.nom = ad.nom;
		customViewHolder.prenom = ad.prenom;
		customViewHolder.age = ad.age;
		customViewHolder.emploi = ad.emploi;
		customViewHolder.quartier = ad.quartier;
		customViewHolder.descTxt = ad.subject;
		customViewHolder.priceTxt=ad.price;
		customViewHolder.owner=ad.ownerId;

		customViewHolder.fullDesc=ad.description;

		customViewHolder.price.setText("  "+ad.price);
		customViewHolder.desc.setText("  "+ad.subject);


		// imagesSet is reset so a recycled holder doesn't accumulate URLs. imagePath is cleared
		// because only the multi-photo branch below sets it.
		customViewHolder.imagesSet="";
		customViewHolder.imagePath=null;
		// Each photo name becomes the base path plus the name plus a comma. Photos "a" and "b"
		// give "<base>a,<base>b,", with a trailing comma after the last entry.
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

		// The cover is always photo index 1, never index 0. With no photos neither branch runs, so
		// the image view keeps whatever the previous bound ad left there.
		if(ad.photo.size() >1){
			customViewHolder.imagePath=basePath+ad.photo.get(1);
			Log.e("Ad "+String.valueOf(ad.id)," is "+basePath+ad.photo.get(1));
			Picasso.with(mContext)
                    .load(basePath + ad.photo.get(1))
                    .fit()
                    .centerCrop()
                    .into(customViewHolder.profilepic);
			}
		// The icon is chosen from stored state on every bind rather than kept in the holder, so a
		// recycled row shows the right heart for its new ad.
		if (mFavoris.isFavoris(ad.id) == true){
			customViewHolder.favoris.setImageResource(R.drawable.hearticonclicked);
				} else {
			customViewHolder.favoris.setImageResource(R.drawable.hearticonunclicked);
				}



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
	 * A non-static inner class, so its click handler can reach the adapter's mFavoris and
	 * mContext.
	 */
	public class CustomViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		CardView cv;
		TextView name;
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
			this.desc = (TextView) view.findViewById(R.id.ad_description);
			this.price = (TextView) view.findViewById(R.id.price_field);
			this.profilepic = (SimpleDraweeView) view.findViewById(R.id.profile_image);
			this.favoris = (ImageView) view.findViewById(R.id.star);
			// The visitor flag is read only when the holder is created. Holders built earlier keep
			// the visibility they got then.
			if(SingletonStoring.isVisitor){
				this.favoris.setVisibility(View.GONE);
				}


			profilepic.setOnClickListener(this);
			favoris.setOnClickListener(this);

		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {


			// After toggling, the handler re-reads the store, so the toast and icon reflect the
			// state after the toggle rather than assuming it flipped.
			if (v == favoris) {

				mFavoris.toggle(id);

				if (mFavoris.isFavoris(id) == true) {
					Toast.makeText(mContext, "Cette annonce a été ajoutée à vos favoris.", Toast.LENGTH_LONG).show();
					favoris.setImageResource(R.drawable.hearticonclicked);
				} else {
					Toast.makeText(mContext, "Cette annonce a été retirée de vos favoris.", Toast.LENGTH_LONG).show();
					favoris.setImageResource(R.drawable.hearticon);
				}

			} 
			else if (v == profilepic) {
				// Writes the ad fields cached at bind time into the private "preferecnes" file,
				// with desc unescaped from Java escape sequences such as \n. commit writes
				// synchronously, so the values are stored before DetailsActivity starts.
				// lastActivity records the class name of the context hosting this list.
				SharedPreferences.Editor editor = mContext.getSharedPreferences("preferecnes", Context.MODE_PRIVATE).edit();
				editor.putString("subject", descTxt);
				editor.putString("price", priceTxt);
				editor.putString("photo", imagePath);
				editor.putString("extra_images",imagesSet);
				Log.e("Images Set: ", imagesSet);
				editor.putString("owner",owner);
				editor.putString("phone", phone);
				editor.putString("desc", StringEscapeUtils.unescapeJava(fullDesc));
				editor.putInt("id", id);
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
	 * Animates only when position exceeds every position animated before. Scrolling down slides
	 * new rows in once, while rebinding lower rows does not animate. Example: binds at 0, 1 and 2
	 * animate; a later bind at 1 does not; then a bind at 3 does.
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
