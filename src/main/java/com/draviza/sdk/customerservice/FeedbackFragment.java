/*
 * Runs a feedback form where the user picks a question type, writes up to 200 characters, attaches
 * up to three photos and submits a complaint. A photo starts when the user taps an empty slot.
 * That slot is remembered, storage permission is checked, the system image picker opens, and the
 * chosen image is compressed on a worker thread. The image is then uploaded with temporary
 * credentials through an OSS client. Worker threads and upload callbacks report back only through
 * messages to UploadHandler, which runs on the main thread and fills the remembered slot with
 * "localPath@remoteUrl". On submit, the remote parts of all slots are joined with ";" and sent
 * with the question code, text and role or server details.
 */
package com.draviza.sdk.customerservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.draviza.sdk.R;
import com.draviza.sdk.SdkCore;
import com.draviza.sdk.api.CustomerServiceApi;
import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.common.BaseToastFragment;
import com.draviza.sdk.customerservice.callback.UploadCredentialsCallback;
import com.draviza.sdk.customerservice.callback.SubmitComplaintCallback;
import com.draviza.sdk.event.EventPublisher;
import com.draviza.sdk.event.interenal.CustomerServicesEventKey;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.util.FileUtil;
import com.draviza.sdk.util.ListJoiner;
import com.draviza.sdk.util.LoadingDialog;
import com.draviza.sdk.util.LocalStore;
import com.draviza.sdk.util.OrientationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackFragment extends BaseToastFragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach by a cast, so any other host type fails there with
     * ClassCastException; it serves as the Context for dialogs, toasts, storage and the OSS
     * client.
     */
    MAPICustomerServiceActivity activity;
    private View questionTypeLayout;

    private TextView questionTypeText;
    private EditText contentEdit;
    private Button submitButton;
    public String[] questionTypes;
    public int[] questionTypeValues;
    public String[] questionTypeCodes;
    /**
     * Index into questionTypeCodes, not into the dialog list; 7 is past the last code and marks
     * "no type chosen yet", which submitFeedback rejects.
     */
    private int questionTypeIndex;

    private String content;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    private RecyclerView photoList;
    /**
     * Slot list shared with photoAdapter: each entry is "localPath@remoteUrl" for an uploaded
     * photo, and "" is the add slot, which the code keeps last.
     */
    private ArrayList<String> photoPaths;
    private PhotoAdapter photoAdapter;

    private ClientConfiguration ossConfig;
    /**
     * Built anew for each upload in uploadImage because each upload fetches fresh temporary
     * credentials; asyncPutImage depends on it being set first.
     */
    private OSSClient ossClient;
    private OSSCredentialProvider credentialProvider;

    private UploadHandler uploadHandler;
    /**
     * Message codes for UploadHandler; success, too large and unable-to-obtain come from the
     * compression thread, and uploaded comes from the OSS callback.
     */
    private final int msgTooLarge = -1;
    private final int msgSuccess = 0;
    private final int msgStart = 1;
    private final int msgUnableObtain = 2;
    private final int msgUploaded = 11;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here because onCreate and onCreateView use activity before any view exists.
        this.activity = (MAPICustomerServiceActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Role and server from the arguments are used only when neither roleId nor serverId equals
        // ""; a missing key gives null, which also passes this test. Otherwise the last role saved
        // in LocalStore is used, and if none is saved all four stay null.
        if (getArguments() != null
                && !"".equals(getArguments().getString("roleId"))
                && !"".equals(getArguments().getString("serverId"))) {

            roleId = getArguments().getString("roleId");
            roleName = getArguments().getString("roleName");
            serverId = getArguments().getString("serverId");
            serverName = getArguments().getString("serverName");
        } else {
            RoleInfo savedRole = LocalStore.getRoleInfo(activity);
            if (savedRole != null) {
                roleId = savedRole.getRoleId();
                roleName = savedRole.getRoleName();
                serverId = savedRole.getZoneId();
                serverName = savedRole.getZoneName();
            }
        }

        // Handler() binds to the looper of the calling thread, and onCreate runs on the main
        // thread, so every message is handled where views and toasts may be touched.
        uploadHandler = new UploadHandler();
        initOssConfig();
    }

    private void initOssConfig() {
        // Built once and shared by every OSSClient created in uploadImage.
        ossConfig = new ClientConfiguration();
        ossConfig.setConnectionTimeout(15 * 1000); // 连接超时15秒
        ossConfig.setSocketTimeout(15 * 1000); // socket超时15秒
        ossConfig.setMaxConcurrentRequest(5); // 最大并发请求数5个
        ossConfig.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSSLog.enableLog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Picks a portrait or landscape layout; both must contain the view ids looked up below.
        if (OrientationUtil.isPortrait(activity)) {
            view = inflater.inflate(R.layout.bbg_fragment_question_layout, null, false);
        } else {
            view = inflater.inflate(R.layout.bbg_fragment_question_landscape_layout, null, false);
        }

        // Starts with no type chosen, so submit is refused until the dialog sets a value.
        this.questionTypeIndex = 7;
        this.questionTypes = new String[]{
                getString(R.string.bbg_text_purchases_problem),
                getString(R.string.bbg_text_account_problem),
            getString(R.string.bbg_text_game_strategy_problem),
                getString(R.string.bbg_text_suggestions_feedback),
            getString(R.string.bbg_text_other_problem)};

        // Maps each dialog position to a position in questionTypeCodes. For example, the fourth
        // entry (which = 3) gives value 4, which selects "SUGGEST", and the fifth gives 6, which
        // selects "OTHERS".
        this.questionTypeValues = new int[]{0, 1, 2, 4, 6};
        this.questionTypeCodes = new String[]{"RECHARGE", "ACCOUNT", "RAIDERS", "QUERY", "SUGGEST", "BUG", "OTHERS",};
        this.questionTypeText = view.findViewById(R.id.question_type_tv);
        this.questionTypeLayout = view.findViewById(R.id.question_type_layout);
        this.questionTypeLayout.setOnClickListener(this);

        this.submitButton = view.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(this);

        this.contentEdit = view.findViewById(R.id.input_content_et);
        // Caps the feedback text at 200 characters as it is typed.
        this.contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        questionTypeText.setText(getString(R.string.mapi_question_choose_question_type));

        photoList = view.findViewById(R.id.add_photo_list);
        initPhotoList();

        return view;
    }

    private void initPhotoList() {
        photoPaths = new ArrayList<>();
        // The list starts with a single empty add slot.
        photoPaths.add("");
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        photoList.setLayoutManager(manager);

        PhotoActionListener photoActionListener = new PhotoActionListener() {
            @Override
            public void onAddClick() {
                // An empty slot was tapped; the permission check leads on to the picker.
                requestStoragePermission();
            }

            @Override
            public void onPhotoClick(int position) {

            }
        };
        photoAdapter = new PhotoAdapter(photoActionListener);

        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in every direction, which the 3-column grid needs; swipe flags
                // are zero, so onSwiped is never triggered.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        | ItemTouchHelper.START | ItemTouchHelper.END;
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            }

            // 拖拽改变位置时回调
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();


                // When the last slot is the empty add slot, dragging from it or onto it is
                // refused, so it stays at the end. For example, with [a, b, ""], moving 0 to 2
                // returns false, while moving 0 to 1 gives [b, a, ""].
                if (fromPosition == photoAdapter.getItems().size() - 1 || toPosition == photoAdapter.getItems().size() - 1) {
                    if (ListJoiner.isEmpty(photoAdapter.getItems().get(photoAdapter.getItems().size() - 1))) {
                        return false;
                    }
                }
                // The list is reordered by remove-then-insert before the adapter is told, so
                // positions stay consistent for the animation.
                photoAdapter.getItems().add(toPosition, photoAdapter.getItems().remove(fromPosition));
                photoAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            // 滑动时回调
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(photoList);

        photoList.setAdapter(photoAdapter);
        // Hands the same list object to the adapter; later changes through getItems() act on
        // photoPaths.
        photoAdapter.setItems(photoPaths);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the picker request from pickPhoto; a cancelled pick or a null intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2001 && data != null) {
            final Uri uri = data.getData();
            prepareImage(uri);
        }
    }

    private void prepareImage(final Uri uri) {
        // Resolves the file path on the calling (main) thread; only compression runs on the
        // worker.
        final String localPath = FileUtil.getRealPathFromUri(activity, uri);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgStart;
                uploadHandler.sendMessage(msg);

                // The compression result is then checked in order: null gives unable to obtain,
                // more than 2 MiB (2,097,152 bytes) gives too large, and anything else is passed
                // on with its path.
                File file = FileUtil.compressImage(uri, activity, localPath);

                if (file == null) {
                    Message msgFail = new Message();
                    msgFail.what = msgUnableObtain;
                    uploadHandler.sendMessage(msgFail);
                    return;
                }
                if (file.length() > 1024 * 1024 * 2) {
                    Message msgSizeFail = new Message();
                    msgSizeFail.what = msgTooLarge;
                    uploadHandler.sendMessage(msgSizeFail);
                    return;
                }
                Message successMsg = new Message();
                successMsg.what = msgSuccess;
                successMsg.obj = file.getPath();
                // Only a path string crosses to the main thread, where the handler starts the
                // upload.
                uploadHandler.sendMessage(successMsg);
            }
        }).start();
    }

    private void uploadImage(final String filePath) {
        final MAPIUser user = LocalStore.getCurrentLoginUser(activity);
        // Upload needs a logged-in user with an id for the credentials request and the object key;
        // the loading dialog shown by the handler is closed here because no later step will close
        // it.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            showShortToast(getString(R.string.bbg_tips_account_exception));
            LoadingDialog.getInstance().dismissLoading();
            return;
        }

        CustomerServiceApi.getInstance().loadUploadCredentials(activity, user, new UploadCredentialsCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Missing keys become "" through optString, and the client is still built with
                // those values.
                String securityToken = data.optString("securityToken");
                String accessKeySecret = data.optString("accessKeySecret");
                String accessKeyId = data.optString("accessKeyId");

                credentialProvider =
                        new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

                ossClient = new OSSClient(activity, getString(R.string.bbg_oss_endpoint),
                        credentialProvider, ossConfig);
                // Object key is "sdk/<gameId>/services/" followed by the user id and the current
                // millis with no separator. For example, game 12, user 345 and millis 1000 give
                // "sdk/12/services/3451000.jpg".
                asyncPutImage("sdk/" + String.format("%s/services/", SdkCore.getInstance().getGameId()) + user.getId() + "" + System.currentTimeMillis() + ".jpg", filePath);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failure ends the flow here: the server message is shown and loading is closed,
                // and the slot stays empty.
                showShortToast(errorMsg);
                LoadingDialog.getInstance().dismissLoading();
            }

        });
    }

    /**
     * 异步上传文件
     */
    public void asyncPutImage(String objectKey, final String uploadFilePath) {
        // Each early return closes the loading dialog opened by the handler, since no callback
        // will follow.
        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            LoadingDialog.getInstance().dismissLoading();
            return;
        }

        File file = new File(uploadFilePath);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", uploadFilePath);
            LoadingDialog.getInstance().dismissLoading();
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("your-oss-bucket", objectKey, uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                // The SDK hands back the request as an Object, so it is cast to the concrete put
                // request.
                updateProgressUI((PutObjectRequest) request, currentSize, totalSize);
            }

            public void updateProgressUI(PutObjectRequest request, long currentSize,
                                        long totalSize) {
                // Integer percent, multiplied before dividing. For example, 512 of 2048 bytes
                // gives 100 × 512 / 2048 = 25.
                final int progress = (int) (100 * currentSize / totalSize);
            }
        });

        // Callbacks arrive off the main thread, so both outcomes hand work to uploadHandler
        // instead of touching views.
        ossClient.asyncPutObject(put, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest putImageRequest, OSSResult result) {
                onUploadSuccess((PutObjectRequest) putImageRequest, (PutObjectResult) result);
            }

            @Override
            public void onFailure(OSSRequest putImageRequest, ClientException clientException,
                                  ServiceException serviceException) {
                onUploadError((PutObjectRequest) putImageRequest, clientException, serviceException);
            }

            //操作成功
            public void onUploadSuccess(PutObjectRequest put, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("Object", put.getObjectKey());
                Log.d("ImagePath=", "http://image.feedback-host.example/" + put.getObjectKey());

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                Log.d("UploadFilePath", put.getUploadFilePath());

                // The public URL is a fixed host prefix plus the object key; this remote part is
                // what submitFeedback later sends.
                String imagePath = "http://image.feedback-host.example/" + put.getObjectKey();
                Message msg = new Message();
                msg.what = msgUploaded;
                // Carries the local path for the thumbnail and the remote URL for submission, in
                // that order, as addPhoto expects.
                msg.obj = new String[]{uploadFilePath, imagePath};
                FeedbackFragment.this.uploadHandler.sendMessage(msg);
            }

            //操作失败
            public void onUploadError(PutObjectRequest put, ClientException clientException,
                                      ServiceException serviceException) {
                LoadingDialog.getInstance().dismissLoading();
                // Reuses the unable-to-obtain toast for any upload failure.
                FeedbackFragment.this.uploadHandler.sendEmptyMessage(msgUnableObtain);

                // 请求异常
                if (clientException != null) {
                    clientException.printStackTrace();
                }

                // 服务异常
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });

    }

    private class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msgStart has no case here, so it passes through without effect.
            switch (msg.what) {
                case msgSuccess:
                    // Loading stays up across credentials and upload, and is closed by their
                    // failure paths or by msgUploaded.
                    LoadingDialog.getInstance().showLoading(activity);
                    uploadImage(msg.obj.toString());
                    break;
                case msgUnableObtain:
                    showShortToast(getString(R.string.bbg_tips_unable_obtain_image));
                    break;
                case msgTooLarge:
                    showShortToast(getString(R.string.bbg_tips_upload_image_too_large));
                    break;
                case msgUploaded:
                    LoadingDialog.getInstance().dismissLoading();
                    String[] paths = (String[]) msg.obj;
                    // Fills the slot the user tapped, as recorded in
                    // PhotoAdapter.selectedPosition.
                    photoAdapter.addPhoto(paths[0], paths[1]);
                    photoList.requestFocus();
                    break;
            }
        }
    }

    class PhotoAdapter extends ItemListAdapter<String> {
        /**
         * The most slots the grid holds. Once three photos are present, no new add slot is
         * appended.
         */
        private final int maxCount = 3;
        /**
         * Stays -1 until a slot is tapped; addPhoto writes at this position, so a tap must come
         * before any upload result.
         */
        private int selectedPosition = -1;
        private PhotoViewHolder selectedHolder;
        private PhotoActionListener listener;

        public PhotoAdapter(PhotoActionListener listener) {
            this.listener = listener;
        }

        public void addPhoto(String localFile, String remotePath) {
            // Replaces the add slot with "local@remote".
            getItems().set(selectedPosition, localFile + "@" + remotePath);
            selectedHolder.photoImage.setTag(R.string.local_url, localFile);

            // Appends a new empty slot only while the count is below three. For example, [a, ""]
            // filled at 1 becomes [a, b] and then [a, b, ""], while [a, b, ""] filled at 2 becomes
            // [a, b, c] with no new slot.
            if (getItemCount() < maxCount) {
                notifyItemInserted(getItemCount());
                items.add(getItemCount(), "");
                // Rebinds the filled slot and the slot after it so both pick up their new content.
                notifyItemRangeChanged(selectedPosition, 2);
            } else {
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public void bindItem(final RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof PhotoViewHolder) {
                final PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
                String itemData = getItem(position);
                // A filled entry splits into the local path and the remote URL; the empty add slot
                // gives a single "" part.
                String[] parts = itemData.split("@");

                if (!ListJoiner.isEmpty(itemData)) {
                    photoHolder.photoImage.setImageURI(Uri.parse("file://" + parts[0]));
                    // The tag records the local path, and the click handler reads it to tell a
                    // photo apart from the add slot.
                    photoHolder.photoImage.setTag(R.string.local_url, parts[0]);

                    photoHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    // The add slot shows no image and no delete button.
                    photoHolder.photoImage.setImageURI(null);
                    photoHolder.photoImage.setTag(R.string.local_url, "");

                    photoHolder.deleteButton.setVisibility(View.GONE);
                }

                photoHolder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the live adapter position rather than the bound position, since
                        // drags and deletes shift slots after binding.
                        selectedPosition = photoHolder.getAdapterPosition();
                        selectedHolder = photoHolder;

                        if (ListJoiner.isEmpty((String) photoHolder.photoImage.getTag(R.string.local_url))) {
                            listener.onAddClick();
                        } else {
                            listener.onPhotoClick(selectedPosition);
                        }

                    }
                });

                photoHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("removePosition:" + position + "---" + photoHolder.getAdapterPosition());
                        // Uses the live adapter position, because position captured at bind time
                        // can be stale after moves.
                        int removePosition = photoHolder.getAdapterPosition();
                        // A filled last slot means the grid was full with no add slot, so after
                        // removal an empty slot is appended to restore one. For example, [a, b, c]
                        // minus b becomes [a, c, ""].
                        if (!ListJoiner.isEmpty(getItems().get(getItems().size() - 1))) {
                            notifyItemRemoved(removePosition);
                            items.remove(removePosition);
                            notifyItemRangeChanged(removePosition, getItemCount() - removePosition);

                            notifyItemInserted(getItemCount());
                            items.add(getItemCount(), "");
                            notifyItemRangeChanged(getItemCount() - 1, 1);
                        } else {
                            // An add slot already exists, so only the photo is removed. For
                            // example, [a, b, ""] minus a becomes [b, ""].
                            notifyItemRemoved(removePosition);
                            items.remove(removePosition);
                            notifyItemRangeChanged(removePosition, getItemCount() - removePosition);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent,
                                                        int viewType) {
            // Inflates the slot layout against the parent without attaching it; the RecyclerView
            // attaches it itself.
            View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.recycler_item_add_photo, parent, false);
            return new PhotoViewHolder(v);
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView photoImage;
            ImageView deleteButton;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoImage = itemView.findViewById(R.id.comment_image);
                deleteButton = itemView.findViewById(R.id.delete_comment_image);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One listener serves both clickable views, told apart by id.
        if (id == R.id.question_type_layout) {
            showQuestionTypeDialog();
        } else if (id == R.id.submit_button) {
            submitFeedback();
        }
    }

    private void showQuestionTypeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(questionTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        questionTypeText.setText(questionTypes[which]);
                        // Stores the mapped code index, not the dialog position.
                        questionTypeIndex = questionTypeValues[which];
                    }
                })
                .show();
    }

    private void submitFeedback() {

        // Checks run in order: a type must be chosen, then the trimmed text must be non-empty, and
        // only then does loading show.
        if (this.questionTypeIndex == 7) {
            showShortToast(getString(R.string.mapi_question_choose_question_type));
            return;
        }

        this.content = contentEdit.getText().toString().trim();

        if ("".equals(this.content) || content == null) {
            showShortToast(getString(R.string.bbg_tips_feedback_content_can_not_empty));
            return;
        }

        LoadingDialog.getInstance().showLoading(activity);
        // The code comes from the mapped index; photos are sent as remote URLs joined by ";", and
        // role and server values may be null when neither the arguments nor LocalStore supplied
        // them.
        CustomerServiceApi.getInstance().submitComplaint(activity,
                questionTypeCodes[questionTypeIndex], content, joinImagePaths(photoAdapter.getItems()), roleId, roleName, serverId, serverName,
                new SubmitComplaintCallback() {
                    @Override
                    public void onSuccess() {
                        LoadingDialog.getInstance().dismissLoading();
                        // On success the form is cleared before the event is published, so
                        // listeners see an empty form.
                        resetForm();
                        EventPublisher.instance()
                                .publish(CustomerServicesEventKey.SUBMIT_QUESTION_SUCCESS);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LoadingDialog.getInstance().dismissLoading();
                        showShortToast(errorMsg);
                    }
                });
    }

    private String joinImagePaths(List<String> imagePaths) {
        String picUrls = "";
        // Collects the text after "@" from each non-empty slot and skips the "" add slot. For
        // example, ["/x.jpg@R1", "/y.jpg@R2", ""] collects [R1, R2] and passes them to
        // ListJoiner.join with ";"; an empty list gives "".
        if (imagePaths != null && imagePaths.size() > 0) {
            List<String> remoteUrls = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i) != null && imagePaths.get(i).length() > 0
                        && imagePaths.get(i).split("@").length > 0) {
                    remoteUrls.add(imagePaths.get(i).split("@")[1]);
                }
            }
            picUrls = ListJoiner.join(remoteUrls, ";");
        }
        return picUrls;
    }

    private void resetForm() {
        // Restores the same start state as onCreateView: no type, empty text and one empty add
        // slot.
        questionTypeIndex = 7;
        questionTypeText.setText(getString(R.string.mapi_question_choose_question_type));

        contentEdit.getText().clear();

        photoAdapter.clear();
        photoAdapter.addItem(0, "");
        photoAdapter.notifyDataSetChanged();
    }

    public void pickPhoto() {
        // Hides the soft keyboard before the picker takes over the screen.
        hideKeyboard();
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // 2001 matches the check in onActivityResult; the catch turns a missing picker app
            // into a toast.
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            e.printStackTrace();
            showLongToast("Photo App not found");
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token of the activity's decor view is used, so this works whichever view has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow()
                .getDecorView()
                .getWindowToken(), 0);
    }

    private void requestStoragePermission() {
        // The picker opens only once write-storage permission is granted; every path through here
        // or onRequestPermissionsResult either reaches pickPhoto, shows a toast, or waits on a
        // dialog.
        int hasExternalStoragePermission = ContextCompat
                .checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // 应用程序需要获得权限
            // 检查 如果用户拒绝该权限请求时 应用程序可以显示一个解释给用户
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 没有显示解释, 应用程序可以直接请求权限. 此请求的结果会被传递到onRequestPermissionsResult()
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
            } else {
                // 显示解释
                // 再次填写权限说明, 等用户同意
                new AlertDialog.Builder(activity).setMessage(getString(R.string.bbg_text_need_storage_permission))
                        .setPositiveButton(getString(R.string.bbg_text_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
                            }
                        })
                        .setNegativeButton(getString(R.string.bbg_text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToast(getString(R.string.bbg_text_can_not_upload_photo));
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            pickPhoto();
        }
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Handles the storage request made in requestStoragePermission.
            case 2001:
                // An interrupted request comes back with empty arrays: nothing was answered.
                if (grantResults.length == 0) {
                    break;
                }
                // 判断用户是否拒绝我们此次的权限请求, 不管是什么权限请求, 返回都是放在 @grantResults
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已经获得SDCard读写权限
                    pickPhoto();
                } else {
                    // 权限请求被拒绝了! 可以向用户表明APP为什么需要该权限!
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // 如果用户选择了'不在提醒'选项的话
                        showPermissionSettingsDialog(2001);
                    } else {
                        // The rationale may now be shown, so the explanation dialog runs before
                        // asking again.
                        requestStoragePermission();
                    }
                }
                break;
        }
    }

    /**
     * Opens this app's system details page so the user can grant the permission by hand; the
     * result comes back to onActivityResult, which acts only on RESULT_OK with data.
     */
    private void showPermissionSettingsDialog(final int requestCode) {
        new AlertDialog.Builder(activity).setMessage(getString(R.string.bbg_text_open_permission))
                .setPositiveButton(getString(R.string.bbg_text_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        FeedbackFragment.this.startActivityForResult(settingIntent, requestCode);
                    }
                })
                .setNegativeButton(getString(R.string.bbg_text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast(getString(R.string.bbg_text_can_not_upload_photo));
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending upload messages so none arrive after the views they update are gone.
        uploadHandler.removeCallbacksAndMessages(null);
        // Also cancels requests still running on the shared HTTP client.
        BbgHttpClient.getInstance().cancelAll();
    }

    /**
     * Lets the adapter report slot taps without knowing about permissions or the picker; the
     * fragment's implementation opens the add flow and does nothing for taps on existing photos.
     */
    interface PhotoActionListener {
        void onAddClick();

        void onPhotoClick(int position);
    }
}
