package com.mivorio.dev22397.app212729;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the launcher would, and prints what the dashboard shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardStart {

    @Test
    public void start() {
        // Started with the launcher's main intent and category, through the full setup to resumed.
        final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Title: " + dashboard.getSupportActionBar().getTitle());
        final ListAdapter entries = ((GridView) dashboard.findViewById(R.id.gridview)).getAdapter();
        // Numbered from 1; each line is the adapter item's toString.
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println((i + 1) + ". " + entries.getItem(i));
        }
    }
}
