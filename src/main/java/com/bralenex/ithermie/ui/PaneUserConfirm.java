/*
 * Shows one User's name and photo under a title and reports a yes or no answer to its
 * EventListener. Back and No share one handler and both report a refusal; Yes reports acceptance
 * and passes along the user last given to setUser. setTitle fills the title text, so the owner can
 * put a different question on the same layout.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Pane;

public class PaneUserConfirm extends Pane
{
	public interface EventListener
	{
		abstract void onUIUserConfirmNo();
		abstract void onUIUserConfirmYes(User user);
	}

	
	private User		mUser;
	
	private EventListener	mListener;
	
	PaneUserConfirm( Context context, LayoutInflater inflater, ViewGroup container )
	{
		mView = inflater.inflate(R.layout.pane_userconfirm, container, false);
		mView.setVisibility( View.INVISIBLE );
	
		/* Get view objects */ 
		Button w_back = (Button) mView.findViewById(R.id.back);
		Button w_no = (Button) mView.findViewById(R.id.no);
		Button w_yes = (Button) mView.findViewById(R.id.yes);
		
		/* link */
		w_back.setOnClickListener( doBack );
		// No behaves exactly like Back.
		w_no.setOnClickListener( doBack );
		w_yes.setOnClickListener( doConfirm );
	}
	
	public void setListener( EventListener listener )
	{
		mListener = listener;
	}

	@Override
	public void setTitle( String title )
	{
		TextView w_title = (TextView) mView.findViewById(R.id.title);
		w_title.setText( title );
	}
	
	// ============================================================
	public void setUser( User user )
	// ============================================================
	{
		mUser = user;
		
		TextView w_name = (TextView) mView.findViewById(R.id.name);
		ImageView w_icon = (ImageView) mView.findViewById(R.id.icon);
		
		// The shown name is the first and last name joined by one space.
		w_name.setText( mUser.FirstName+" "+mUser.LastName );

		/* set user photo */
		if( user.Photo == null )
		{
			// Without a photo bitmap the fixed placeholder img_90 is shown.
			w_icon.setImageResource(R.drawable.img_90);
		}
		else
		{
			w_icon.setImageBitmap( user.Photo );
		}
	}
	
	private final OnClickListener doBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUIUserConfirmNo();
		}
	};
	
	private final OnClickListener doConfirm = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Passes the user last set; before any setUser this is null.
			mListener.onUIUserConfirmYes( mUser );
		}
	};

}
