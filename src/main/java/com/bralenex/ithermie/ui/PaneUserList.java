/*
 * Lists every User from RecordDB, lets the owner add or open a user, and lets the person delete
 * rows in place. The private UserlistAdapter holds the loaded list and reloads it from the
 * database on each refresh; the pane refreshes when it is shown and when delete mode is toggled.
 * Delete mode is the shared flag mShowDelete, which getView reads to show or hide each row's
 * delete button, and showing the pane turns it off. A row delete removes the user from the
 * database at once and reloads the list, without involving the EventListener.
 */
package com.bralenex.ithermie.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.ithermie.R;
import com.bralenex.ithermie.data.RecordDB;
import com.bralenex.ithermie.data.User;
import com.bralenex.ithermie.ui.iface.Pane;

import java.util.List;

public class PaneUserList extends Pane
{
	public interface EventListener
	{
		public void onUIUserListAddUser();
		public void onUIUserListSelected( User user );
	}
	
	private EventListener	mListener;
	private UserlistAdapter	mAdapter;
	/**
	 * Delete buttons start hidden and are hidden again each time the pane is shown.
	 */
	private boolean	mShowDelete = false;
	private Context	mContext;
	
	PaneUserList( Context context, LayoutInflater inflater, ViewGroup container, RecordDB database )
	{
		mContext = context;
		
		mAdapter = new UserlistAdapter( context, database );
		// The list is loaded twice at construction, once in the adapter constructor and again
		// here.
		mAdapter.refresh();
		
		// create inflate view
		mView = inflater.inflate( R.layout.pane_userlist, container, false );
		mView.setVisibility( View.INVISIBLE );
		
		// get view objects
		Button w_add = (Button) mView.findViewById(R.id.adduser);
		Button w_del = (Button) mView.findViewById(R.id.deluser);
		ListView w_list = (ListView) mView.findViewById(R.id.userlist);
		
		// link listener
		w_add.setOnClickListener( doAddUser );
		w_del.setOnClickListener( doDelUser );
		
		w_list.setAdapter( mAdapter );
		w_list.setOnItemClickListener( doSelectUser );
	}


	public void setListener( EventListener listener )
	{
		mListener = listener;
	}
	
	// ============================================================
	@Override
	public void setTitle( String title )
	// ============================================================
	{
		TextView w_title = (TextView) mView.findViewById(R.id.title);
		w_title.setText( title );		
	}
	
	// ============================================================
	public void refresh()
	// ============================================================
	{
		mAdapter.refresh();
	}
	
	// ============================================================
	@Override
	protected void onShow()
	// ============================================================
	{
		mShowDelete = false;
		// Reloads so users added or changed elsewhere appear, and rebinds every row with its
		// delete button hidden.
		this.refresh();
	}
	
	// ============================================================
	private final OnClickListener doAddUser = new OnClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onClick(View v)
		{
			mListener.onUIUserListAddUser();
		}
	};
		
	// ============================================================
	private final OnClickListener doDelUser = new OnClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onClick(View v)
		{
			mShowDelete = !mShowDelete;
			// The refresh rebinds the rows, and that is what makes them pick up the new flag,
			// since getView reads it per row.
			PaneUserList.this.refresh();
		}
	};
	
	// ============================================================
	private final AdapterView.OnItemClickListener doSelectUser = new AdapterView.OnItemClickListener()
	// ------------------------------------------------------------
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position indexes the adapter's current list, which matches the rows drawn at the
			// last refresh.
			User user = (User) mAdapter.getItem( position );
			mListener.onUIUserListSelected( user );
		}
	};
	
	// ============================================================
	private class UserlistAdapter extends BaseAdapter
	// ============================================================
	{
		/**
		 * The adapter keeps its own context reference, used to inflate rows and read the age
		 * label.
		 */
		private Context			mContext;
		private RecordDB		mDatabase;
		private List<User>		mUsers;
		
		// ----------------------------------------------------------------
		UserlistAdapter( Context context, RecordDB db )
		// ----------------------------------------------------------------
		{
			mContext = context;
			mDatabase = db;
			mUsers = mDatabase.getUsers();
		}
		
		// ----------------------------------------------------------------
		void refresh()
		// ----------------------------------------------------------------
		{
			mUsers = mDatabase.getUsers();
			this.notifyDataSetChanged();
		}
		
		// ----------------------------------------------------------------
		@Override
		public int getCount()
		// ----------------------------------------------------------------
		{
			// A null list from the database is shown as zero rows.
			return(( mUsers == null )?0:mUsers.size());
		}

		// ----------------------------------------------------------------
		@Override
		public Object getItem(int position)
		// ----------------------------------------------------------------
		{
			return mUsers.get( position );
		}

		// ----------------------------------------------------------------
		@Override
		public long getItemId(int position)
		// ----------------------------------------------------------------
		{
			// The id is only the row index, not a database key, so it shifts when rows above are
			// deleted.
			return position;
		}
		
		// ----------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		// ----------------------------------------------------------------
		{
			User user = mUsers.get( position );
			
			// A new row is inflated on every call; convertView is never reused.
			View row = LayoutInflater.from(mContext).inflate(R.layout.list_user, parent, false);
			
			TextView w_name = (TextView) row.findViewById(R.id.name);
			TextView w_age = (TextView) row.findViewById(R.id.age);
			Button w_del = (Button) row.findViewById(R.id.delete);
			ImageView w_icon = (ImageView) row.findViewById(R.id.icon);
			ImageView w_gender = (ImageView) row.findViewById(R.id.gender);
			
			w_name.setText( user.getFullname() );
			w_age.setText( mContext.getString(R.string.age)+user.getAgeText());
			// INVISIBLE rather than GONE keeps the button's space, so rows lay out the same in and
			// out of delete mode.
			w_del.setVisibility( (mShowDelete)?View.VISIBLE:View.INVISIBLE );

			// Female gets img_78. Every other value, unspecified included, gets img_77.
			if( user.Gender == User.GENDER_FEMALE )
				w_gender.setImageResource( R.drawable.img_78 );
			else
				w_gender.setImageResource( R.drawable.img_77 );
			
			/* set user photo */
			if( user.Photo == null )
			{
				w_icon.setImageResource(R.drawable.img_90);
			}
			else
			{
				w_icon.setImageBitmap( user.Photo );
			}
			
			/* link event */
			w_del.setTag(position);
			w_del.setOnClickListener( doDelete );
			
			return row;
		}
		
		// ============================================================
		private final OnClickListener doDelete = new OnClickListener()
		// ------------------------------------------------------------
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the index at bind time; the refresh after each delete rebinds all
				// rows, which keeps tags in line with mUsers.
				int position = (Integer) v.getTag();
				User user = mUsers.get( position );
				
				mDatabase.deleteUser( user );
				// Unqualified, this calls the adapter's own refresh, which reloads from the
				// database and notifies the list.
				refresh();
			}
		};
	}
	
}
