/*
 * onCreateView picks an image table from the arguments and shows it in a horizontal list through
 * an OptionAdapter, with this fragment as its selection listener. When an image is picked,
 * onSelectedShader decodes it and sets it on the preview's paint. The table is kept in
 * shaderResIds, so the positions reported later index the same array the adapter shows.
 */
package com.ralrodor.mobile.photo.frames.shader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.PickerOptions;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.activities.MyTextActivity;
import com.ralrodor.mobile.photo.frames.c.OptionAdapter;

/**
 * One page of the text screen's shader pager: a row of images from one FrameAssets table, chosen
 * by the "from_type" argument (CandyType, WoodType or TextureType). "orien_type" sizes the items
 * from the screen height instead of its width. A chosen image fills the letters of
 * MyTextActivity's preview, tiled, as a BitmapShader on its paint.
 */
public class ShaderFragment extends Fragment implements OptionAdapter.OnShaderSelectedListener {

    /**
     * Shared with the adapter: list position n is shaderResIds[n].
     */
    private int[] shaderResIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shader, container, false);
        // getArguments() must hold from_type, because a switch on a null String throws.
        switch (getArguments().getString("from_type")) {
            case "CandyType":
                shaderResIds = FrameAssets.candyResIds;
                break;
            case "WoodType":
                shaderResIds = FrameAssets.woodResIds;
                break;
            case "TextureType":
                shaderResIds = FrameAssets.wallResIds;
                break;
        }
        RecyclerView recyclerView = view.findViewById(R.id.shaders_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // getBoolean gives false when orien_type is absent, so width-based sizing is the default.
        recyclerView.setAdapter(new OptionAdapter(this, shaderResIds, PickerOptions.Category.SHADERS,
                getArguments().getBoolean("orien_type")));
        return view;
    }

    /**
     * The shader stays on the paint until a colour choice clears it or another shader or gradient
     * replaces it. MySelectedFrameActivity copies it from there into the sticker.
     */
    @Override
    public void onShaderSelected(int position) {
        // A new Bitmap is decoded on every tap; nothing is kept between selections.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), shaderResIds[position]);
        // REPEAT on both axes tiles the image, so letters larger than one image are still filled.
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        MyTextActivity.previewTextView.getPaint().setShader(shader);
        // setShader alone does not redraw, so the view is invalidated to show the change.
        MyTextActivity.previewTextView.invalidate();
    }
}
