/*
 * Discover tab built on AblumListFragment: after the parent creates its views, it hides the login
 * view and starts the content request.
 */
package com.brinedor.instapage.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DiscoverFragment extends AblumListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loginView.setVisibility(View.GONE);
        // Runs after super.onCreateView, because loginView and the list exist only from then on.
        initContenid();
        requesetOnlineData(false);
        return view;
    }
}
