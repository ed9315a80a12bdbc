/*
 * Shows a list of organ systems passed in as a JSON array string, and opens a detail screen for
 * whichever one is tapped. initData parses each array element into NewOrganSystemData, collects
 * their image indexes, and only hands the list to the adapter after those files have been
 * downloaded. initView creates that adapter and registers the item binder whose click handler
 * serializes the chosen item back to JSON for the detail screen. The download callback uses
 * mAdapter, so initView must have assigned it before the callback runs.
 */
package com.caltetix.biobridge.fan;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caltetix.biobridge.GlobalFuncKt;
import com.caltetix.biobridge.R;
import com.caltetix.biobridge.fan.binder.NewOrganItemBinder;
import com.caltetix.biobridge.fan.datas.NewOrganSystemData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONArray;

public final class OrganListActivity extends BaseActivity {

    public final int layoutId = R.layout.activity_organ_list;

    /**
     * Filled once in initData and passed to the adapter as its item list.
     */
    public final List<NewOrganSystemData> mOrganSystemList = new ArrayList<>();

    public MultiTypeAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void initData() {
        try {
            String stringExtra = getIntent().getStringExtra("organData");
            // A missing extra or one not wrapped in brackets leaves the list empty without raising
            // an error.
            if (stringExtra != null && OrganListActivityKt.isJsonArray(stringExtra)) {
                JSONArray jsonArray = new JSONArray(stringExtra);
                List<String> imgIndexes = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each element is turned back into text and parsed alone; a JSON null element
                    // parses to null and is skipped below.
                    NewOrganSystemData newOrganSystemData = new Gson().fromJson(jsonArray.get(i).toString(), NewOrganSystemData.class);
                    if (newOrganSystemData != null) {
                        this.mOrganSystemList.add(newOrganSystemData);
                        // Kept in the same order as mOrganSystemList, one entry per parsed item.
                        imgIndexes.add(newOrganSystemData.getImgIndex());
                    }
                }
                // Show the organ systems once their images have been downloaded
                GlobalFuncKt.downLoadFiles(this, imgIndexes, () -> {
                    mAdapter.setItems(mOrganSystemList);
                    mAdapter.notifyDataSetChanged();
                    return Unit.INSTANCE;
                });
            }
        } catch (Throwable th) {
            // Any parse failure, such as a bracketed but malformed string, is rethrown unchecked,
            // so a bad extra crashes the screen instead of showing nothing.
            throw sneakyThrow(th);
        }
    }

    @Override
    public void initView() {
        this.mAdapter = new MultiTypeAdapter();
        MultiTypeAdapter adapter = this.mAdapter;
        adapter.register(NewOrganSystemData.class, new NewOrganItemBinder(organSystemData -> {
            Intent intent = new Intent(OrganListActivity.this, NewOrganSystemDetailActivity.class);
            // The detail screen receives the item as JSON under "organDetailData", not as the
            // object itself.
            intent.putExtra("organDetailData", new Gson().toJson(organSystemData));
            OrganListActivity.this.startActivity(intent);
            return Unit.INSTANCE;
        }));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mOrganSystemListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView listView = (RecyclerView) findViewById(R.id.mOrganSystemListView);
        MultiTypeAdapter listAdapter = this.mAdapter;
        listView.setAdapter(listAdapter);
    }

    @Override
    public void addListener() {
    }

    // Rethrows the throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
