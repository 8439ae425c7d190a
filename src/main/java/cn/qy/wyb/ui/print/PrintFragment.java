/*
 * Shows the print menu, whose three cards each open the file, picture or photo print screen. It
 * also offers a static helper that asks MediaMetadataRetriever for a file's mime type.
 */
package cn.qy.wyb.ui.print;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.qy.wyb.R;

import java.io.IOException;

public class PrintFragment extends Fragment implements View.OnClickListener {

    private PrintViewModel mViewModel;

    public static PrintFragment newInstance() {
        return new PrintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(PrintViewModel.class);
        View view = inflater.inflate(R.layout.print_fragment, container, false);
        // Listeners are attached here in onCreateView, as this fragment extends plain Fragment
        // rather than BaseFragment.
        initView(view);
        return view;
    }

    public void initView(View view) {
        view.findViewById(R.id.fileCard).setOnClickListener(this);
        view.findViewById(R.id.picCard).setOnClickListener(this);
        view.findViewById(R.id.photo_card).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fileCard:
                // Each card starts its own activity; no result comes back here.
                startActivity(new Intent(getActivity(), FilePrintActivity.class));
                break;
            case R.id.picCard:
                startActivity(new Intent(getActivity(), PicPrintActivity.class));
                break;
            case R.id.photo_card:
                startActivity(new Intent(getActivity(), PhotoPrintActivity.class));
                break;
        }
    }

    /**
     * Returns "text/plain" for a null path or when the retriever throws on the path; otherwise it
     * returns the retriever's answer, which is null when it finds no mime type. The finally block
     * releases the retriever on every path, the early returns included.
     */
    public static String getMimeType(String filePath){
        MediaMetadataRetriever mmr =new MediaMetadataRetriever();
        String mime="text/plain";
        if(filePath !=null){
            try{
                mmr.setDataSource (filePath);
                mime =mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }catch(IllegalStateException e){
                return mime;
            }catch (IllegalArgumentException e){
                return mime;
            }catch (RuntimeException e){
                return mime;
            }finally {
                try {
                    mmr.release();
                } catch (IOException e) {
                    // the answer is read already
                }
            }
        }
        return mime;
    }
}
