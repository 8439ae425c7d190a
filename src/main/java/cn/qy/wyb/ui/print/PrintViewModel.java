package cn.qy.wyb.ui.print;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.qy.wyb.http.ServiceApi;
import cn.qy.wyb.http.retrofit.ApiResponseBody;
import cn.qy.wyb.http.retrofit.ServiceUtil;
import cn.qy.wyb.http.rxjava.ApiResponseErrorFunc;
import cn.qy.wyb.model.UploadResult;
import cn.qy.wyb.ui.ViewModelResult;
import cn.qy.wyb.util.GsonUtil;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds the result of one image upload; the view reads it through getData and it is written only
 * on the main thread.
 */
public class PrintViewModel extends ViewModel {
    private MutableLiveData<ViewModelResult<UploadResult>> result = new MutableLiveData<>();
    public LiveData<ViewModelResult<UploadResult>> getData() {
        return result;
    }

    /**
     * Called once a result is shown: it is then dropped, so a screen created again (turning the
     * phone) does not show it a second time.
     */
    public void resultShown() {
        result.setValue(null);
    }

    private void dataChanged(ViewModelResult<UploadResult> viewModelResult) {
        this.result.setValue(viewModelResult);
    }

    /**
     * Uploads a single file under the part name "upload". The print type is turned into a String
     * by concatenation, so a null print type is sent as the text "null".
     */
    public void uploadImg(String token, String file, String printType){
            String[] paths = {file};
            ServiceApi service = ServiceUtil.getServiceInstance(ServiceApi.class);
            // The call uses only the first part built from paths. Because paths holds exactly one
            // entry, that first part is the file being uploaded.
            service.uploadFile(
                    printType + "", token, ServiceUtil.files2Parts("upload", paths).get(0))
                    .onErrorResumeNext(new ApiResponseErrorFunc())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiResponseBody<JsonObject>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed upload posts a result that carries only the error message.
                            // Observers treat a null success value as the error case.
                            dataChanged(new ViewModelResult<>(e.getMessage()));
                        }

                        @Override
                        public void onNext(ApiResponseBody<JsonObject> uploadResult) {
                            JsonObject jsonObject = uploadResult.getResult();
                            // The server wraps the uploaded file's data in a "file" object inside
                            // the result. If that key is missing, file is null and the next line
                            // throws.
                            JsonObject file = jsonObject.getAsJsonObject("file");
                            dataChanged(new ViewModelResult<>(GsonUtil.fromJson(file.toString(), UploadResult.class)));
                        }
                    });
    }
}
