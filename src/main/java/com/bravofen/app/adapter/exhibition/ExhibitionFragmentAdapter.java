/*
 * Pager adapter that builds one fragment per ExhibitionFragmentInfo entry, picking the fragment
 * class by the entry's sType and handing it the callbacks received in the constructor. Each
 * fragment except the news one gets its title in a "title" argument. getItemPosition reports every
 * page as changed, so a data-set change makes the pager rebuild its pages through getItem. Page
 * titles come from the entries' sTitle.
 */
package com.bravofen.app.adapter.exhibition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseView.exhibition.ExhibitionItemView;
import com.bravofen.app.fragment.AttentionFragment;
import com.bravofen.app.fragment.ChannelFragment;
import com.bravofen.app.fragment.CollectFragment;
import com.bravofen.app.fragment.ExhibitionFragment;
import com.bravofen.app.fragment.NewsFragment;
import com.bravofen.app.fragment.NotificationFragment;
import com.bravofen.app.fragment.SettingFragment;
import com.bravofen.app.module.news.NewsItemView;

import java.util.ArrayList;

public class ExhibitionFragmentAdapter extends FragmentStatePagerAdapter{
	
    private ArrayList<Define.ExhibitionFragmentInfo> mFragmentInfoList;
    private Define.ShowChannelInterface mShowChannelInterface;
    private Define.ShowAttentionInterface mShowAttentionInterface;
    private ExhibitionItemView.ClickMore mCallback;
    private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF;
	public ExhibitionFragmentAdapter(FragmentManager fm, ArrayList<Define.ExhibitionFragmentInfo> data, ExhibitionItemView.ClickMore callBack,Define.ShowChannelInterface showChannelInterface,Define.ShowAttentionInterface showAttentionInterface,
			NewsItemView.ShowCollectionPageIF showCollectionPageIF) {
		super(fm);
		mFragmentInfoList = data;
		mCallback = callBack;
		mShowChannelInterface = showChannelInterface;
		mShowAttentionInterface = showAttentionInterface;
		mShowCollectionPageIF = showCollectionPageIF;
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment; the callbacks are set directly on the fragment object,
		// not stored in its arguments.
		Define.ExhibitionFragmentInfo info = mFragmentInfoList.get(position);
		Fragment fragment = null;
        // 创建Fragment并将标题作为参数传入
        Bundle args = new Bundle();
        String title = info.sTitle;
        int type = info.sType;
        args.putString("title",title);
        // Type 5 receives three callbacks, 3 the attention callback, and 6 only the collection
        // callback. Types 0, 1, 2 and 4 receive arguments alone. Any other type returns null.
        switch(type){
        case 5:
        	fragment = new ExhibitionFragment();
            ExhibitionFragment exhibitionFragment = (ExhibitionFragment) fragment;
        	fragment.setArguments(args);
        	exhibitionFragment.setCallback(mCallback,mShowChannelInterface,mShowCollectionPageIF);
        	break;
        case 3:
        	fragment = new NotificationFragment();
        	fragment.setArguments(args);
        	((NotificationFragment)fragment).setCallback(mShowAttentionInterface);
        	break;
        case 0:
        
        	fragment = new ChannelFragment();
        	fragment.setArguments(args);
        	
        	break;
        case 1:
        	fragment = new AttentionFragment();
        	fragment.setArguments(args);
        	
        	break;
        case 2:
        	
        	fragment = new CollectFragment();
        	fragment.setArguments(args);
        	
        	break;
        case 4:
        	fragment = new SettingFragment();
        	fragment.setArguments(args);
        	break;
        // The news fragment is given neither arguments nor the title.
        case 6:
        	fragment = new NewsFragment();
        	NewsFragment newsFragment = (NewsFragment) fragment;
        	newsFragment.setCallback(mShowCollectionPageIF);
        	break;
        }
        
        return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing fragment as stale, so after notifyDataSetChanged all
		// pages are destroyed and recreated from the current list.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		// A null or empty list yields zero pages.
		return (mFragmentInfoList != null && mFragmentInfoList.size() > 0) ? mFragmentInfoList.size() : 0;
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
    	// The remainder keeps the index in range: with three entries, position 5 reads entry 2. A
    	// null or empty list gives an empty title.
    	return (mFragmentInfoList != null && mFragmentInfoList.size() > 0) ? mFragmentInfoList.get(position % mFragmentInfoList.size()).sTitle : "";
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	return super.instantiateItem(container, position);
    }
    
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    }


}
