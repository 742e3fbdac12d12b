/*
 * A RecyclerView that, whenever layout is requested, also posts one pass that lays itself and its
 * children out at the current bounds, so changes show without waiting for the parent to lay it
 * out.
 */
package com.galterel.kalturaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    /**
     * True while a posted layout pass is queued; extra requests in that time post nothing more.
     */
    private boolean mRequestedLayout = false;

    public MyRecyclerView(Context context)
    {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void updateData()
    {
        Adapter<?> adapter = getAdapter();
        // Clearing the flag lets the layout request made after the notify post a new pass.
        mRequestedLayout = false;
        if( adapter != null )
            adapter.notifyDataSetChanged();
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();

        if( !mRequestedLayout )
        {
            mRequestedLayout = true;
            post( new Runnable()
            {
                @Override
                public void run()
                {
                    mRequestedLayout = false;
                    layout( getLeft(), getTop(), getRight(), getBottom() );
                    onLayout( false, getLeft(), getTop(), getRight(), getBottom() );
                }
            } );
        }
    }
}
