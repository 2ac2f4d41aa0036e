/*
 * Runs a one-to-one chat screen between the signed-in app user and one friend, using Firebase
 * Realtime Database for messages and Firebase Auth for identity. onCreate binds the views and
 * hands off to initData, which reads the friend's details from the launching intent and calls
 * checkFirebaseAuth. checkFirebaseAuth picks a sign-in route: an existing Firebase session, email
 * and password (creating the account when none exists), or a backend lookup leading to
 * custom-token or anonymous sign-in. Each route that succeeds calls loadMessages, which derives
 * the shared conversation node and attaches a listener that rebuilds the list and marks incoming
 * messages read. The lifecycle methods detach and re-attach that same listener, and the unfriend
 * button posts to the backend before returning to ConnectMainActivity.
 */
package com.milario.prilelix.connectfriends;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.common.FireBaseLogEvents;
import com.milario.prilelix.connectfriends.model.ChatMessage;
import com.milario.prilelix.connectfriends.utils.Constants;
import com.milario.prilelix.connectfriends.utils.ParseFirebaseData;
import com.milario.prilelix.imagesupports.ImageLoaderUtils;
import com.milario.prilelix.utilities.CircleImageView;
import com.milario.prilelix.utilities.HttpRequester;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.dryjanuary.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IndividualChatActivity extends ActivityBase {

    private ImageButton backBtn, sendBtn, unFriendBtn;
    private EditText etMessage;
    private TextView tvFriendName, tvFriendActivity, tvFriendActivityDate;
    private ProgressBar progressBar;
    private CircleImageView friendProfileImg;
    /**
     * senderUUID is the app user's own id, copied from MeSession in onCreate. receiverUUID is the
     * friend's id from the intent extra "uuid". Both decide the conversation node in setChatNodes
     * and are stamped on each sent ChatMessage. receiverUUID stays "" when no intent is present.
     */
    private String senderName = "", receiverName = "", senderUUID, receiverUUID = "";
    private String TAG = "****** IndividualChatActivity ******";
    /**
     * senderUid is the Firebase Auth uid once a sign-in succeeds. fAccessToken is either a fresh
     * Firebase ID token or a custom token returned by the backend. CreateFirebaseDetailAsyncTask
     * posts whichever values these fields hold when it starts.
     */
    private String senderEmail = "", senderUid = "", receiverUid = "", fAccessToken = "";
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private SharedPreferences mSharedPreferences;
    private String mUsername;
    /**
     * Set only when the existing Firebase user has a photo URL. It is passed into each ChatMessage
     * built in actionSend, so it can be null there.
     */
    private String mPhotoUrl;
    /**
     * Same value as the "friendly_msg_length" remote-config default that initData registers.
     */
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 150;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Root node for conversations; each conversation is a child keyed by chatNodeId. loadMessages
     * reaches the same path through the literal "messages".
     */
    public static final String MESSAGES_CHILD = "messages";
    /**
     * mFirebaseDatabaseReference is the database root, used for writes. chatNodeReference points
     * at messages/<chatNodeId>; loadMessages sets it and onDestroy clears it. While it is null,
     * onPause and onResume do nothing.
     */
    private DatabaseReference mFirebaseDatabaseReference, chatNodeReference;
    /**
     * One instance is shared by loadMessages, onPause, onResume and onDestroy, so the listener
     * that is removed is exactly the one that was added.
     */
    ValueEventListener chatListener;
    private RecyclerView chatRecyclerView;
    private ChatMessageAdapter chatMessageAdapter;
    private ArrayList<ChatMessage> chatMessages;
    String chatNodeId;
    /**
     * onDestroy sets this to true. A data change that arrives afterwards makes the listener
     * unregister itself instead of marking messages read.
     */
    private Boolean isFinished = false;
    /**
     * The list shown on screen. Each snapshot clears and refills this same instance, and each new
     * adapter in loadMessages receives it.
     */
    private ArrayList<ChatMessage> items = new ArrayList<>();
    Intent intent;
    ImageLoaderUtils imageLoader;
    ImageView activityImage;
    /**
     * Relationship id taken from the intent; UnFriendAsyncTask sends it to identify which
     * friendship to end.
     */
    private String friendRelationship = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_chat);
        backBtn = (ImageButton) findViewById(R.id.aic_back_ib);
        sendBtn = (ImageButton) findViewById(R.id.aic_send_ib);
        etMessage = (EditText) findViewById(R.id.aic_message_et);
        tvFriendName = (TextView) findViewById(R.id.aic_friend_name_tv);
        tvFriendActivity = (TextView) findViewById(R.id.aic_friend_activity_tv);
        friendProfileImg = (CircleImageView) findViewById(R.id.aic_friend_profile_img_iv);
        progressBar = (ProgressBar) findViewById(R.id.aic_progress_bar);
        unFriendBtn = (ImageButton) findViewById(R.id.aic_unfriend_iBtn);
        tvFriendActivityDate = (TextView) findViewById(R.id.aic_friend_activity_date_tv);
        activityImage = (ImageView) findViewById(R.id.aic_friend_activity_img);
        chatRecyclerView = (RecyclerView) findViewById(R.id.aic_chat_messages_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the rows anchored to the bottom of the list, next to the
        // input box, when there are fewer messages than fit on screen.
        linearLayoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatRecyclerView.setHasFixedSize(true);
        imageLoader = new ImageLoaderUtils(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Writes global statics that other screens can read. The user's uuid is also copied to
        // Constants.MY_UUID. MeSession.currentUserModel must already be filled before this
        // activity starts, or these lines throw.
        PrileLixProperties.CONNECT_TYPE = "Chat";
        senderUUID = MeSession.currentUserModel.getU_uuid();
        senderName = MeSession.currentUserModel.getU_fname();
        Constants.MY_UUID = senderUUID;
        isFinished = false;

        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionSend(view);
            }
        });

        // With adjust-resize the window shrinks when the keyboard opens, so the message list and
        // input stay visible above it instead of being covered.
        setAdjustResizeInputMode();
        chatMessages = new ArrayList<ChatMessage>();
        // The intent must be stored before initData runs, because initData reads it from this
        // field rather than calling getIntent itself.
        intent = this.getIntent();

        // initData starts sign-in asynchronously, so messages and the conversation id arrive
        // later. Until loadMessages runs, actionSend ignores taps.
        initData();

        unFriendBtn.setOnClickListener(unfriendBtnListener);
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside or pressing back, so
     * only OK or Cancel closes it. OK logs an analytics event and starts UnFriendAsyncTask; Cancel
     * only closes the dialog.
     */
    private View.OnClickListener unfriendBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    IndividualChatActivity.this);
            alertDialog.setTitle("Confirm");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Are you sure you want to unfriend?");
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FireBaseLogEvents.loggingEvent("Connect_Unfriend_Action", null);
                            new UnFriendAsyncTask().execute();
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    };

    /**
     * Fills the friend header from intent extras, gets the Firebase singletons, and starts
     * authentication through checkFirebaseAuth. It also wires the text watcher that gates the send
     * button. The whole body sits in one try block, so an exception stops every later step,
     * including the watcher setup, and is only printed.
     */
    void initData() {
        try {
            if (intent != null) {
                String name = intent.getStringExtra("firstName");
                tvFriendName.setText(name);
                String date = intent.getStringExtra(PrileLixProperties.ACTIVITY_DATE);
                // -1 is the fallback when the extra is absent. Neither branch below matches it, so
                // the activity text, date and icon keep their layout defaults.
                int action = intent.getIntExtra(PrileLixProperties.ACTIVITY_DID_DRINK, -1);
                String uuid = intent.getStringExtra("uuid");
                friendRelationship = intent.getStringExtra("relationshipUUID");
                String imageName = intent.getStringExtra(PrileLixProperties.FRIEND_PROFILE_IMG);
                // Skips the image load when the extra is missing or holds the literal text "null".
                // Otherwise the file name is appended to the profile-image base path.
                if (imageName != null && !imageName.equalsIgnoreCase("null")) {
                    imageLoader.DisplayImage("https://portal.app.example/userProfileImages/" + imageName, friendProfileImg, getApplicationContext());

                }

                Log.i(TAG, "***********initData: " + action);
                // The extra is a flag: 1 shows a dry day with the cup icon, 0 shows a drink day
                // with the drink icon.
                if (action == 1) {
                    tvFriendActivity.setText("Dry Day");
                    tvFriendActivityDate.setText(date + "");
                    activityImage.setImageResource(R.drawable.dryjanuary_cup_dj2);
                } else if (action == 0) {
                    tvFriendActivity.setText("Drink Day");
                    tvFriendActivityDate.setText(date + "");
                    activityImage.setImageResource(R.drawable.dd_drink_icon);
                }

                // These values feed setChatNodes and every outgoing message. They must be set
                // before checkFirebaseAuth, which can call loadMessages synchronously.
                this.receiverName = name;
                this.receiverUUID = uuid;
            }

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            mFirebaseAuth = FirebaseAuth.getInstance();
            // Null when no Firebase session is cached on the device. checkFirebaseAuth branches on
            // exactly this value.
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(true)
                    .build();

            Map<String, Object> defaultConfigMap = new HashMap<>();
            defaultConfigMap.put("friendly_msg_length", 150L);

            // Must come after mFirebaseAuth and mFirebaseUser are assigned just above, because
            // checkFirebaseAuth reads both. When a session already exists, it calls loadMessages
            // before this method returns.
            checkFirebaseAuth();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setDefaults(defaultConfigMap);

            etMessage.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i(TAG, "onTextChanged: " + s.toString().trim());
                    if (s.toString().trim().length() > 0) {
                        sendBtn.setEnabled(true);
                    } else {
                        sendBtn.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setAdjustResizeInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The chatNodeId guard drops taps made before loadMessages has set the conversation id. Text
     * is trimmed before sending, so "hi  " is stored as "hi". The write is not awaited. The new
     * message reaches the screen through the value listener in loadMessages once the database
     * reports the change.
     */
    public void actionSend(View view) {

        if (chatNodeId == null) {
            return;
        }
        String message = etMessage.getText().toString().trim();
        ChatMessage chatMessage = new ChatMessage(message,
                mPhotoUrl,
                null,
                senderName,
                receiverName,
                senderUUID,
                receiverUUID,
                new Date().getTime(),
                false
        );
        // push() creates a unique child key that sorts by creation time, so messages under
        // messages/<chatNodeId> stay in send order.
        mFirebaseDatabaseReference
                .child(MESSAGES_CHILD)
                .child(chatNodeId)
                .push()
                .setValue(chatMessage);
        // Clearing the field fires the TextWatcher, which disables the send button again.
        etMessage.setText("");
        hideKeyboard();
    }

    /**
     * Called from the value listener right after a fresh adapter is attached. It hides the spinner
     * that loadMessages showed.
     */
    public void bindView() {
        try {
            chatMessageAdapter.notifyDataSetChanged();
            hideProgress();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the currently focused view to close the soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
        );
    }

    /**
     * setChatNodes must run first, because the reference built at the end of this method uses
     * chatNodeId. The listener fires once with the current contents and again after every change
     * under the node, including changes this listener makes itself.
     */
    public void loadMessages() {
        Log.i(TAG, "onDataChange(loadMessages): ");
        setChatNodes();
        showProgress();

        chatListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i(TAG, "onDataChange(ChatNode): " + chatNodeId);
                // Each change re-parses the whole snapshot and replaces the adapter, so the screen
                // always shows the full conversation as stored.
                items.clear();

                items.addAll(new ParseFirebaseData(getApplicationContext()).getMessagesForSingleUser(dataSnapshot));
                chatMessageAdapter = new ChatMessageAdapter(IndividualChatActivity.this, getLayoutInflater(), items);
                chatRecyclerView.setAdapter(chatMessageAdapter);
                bindView();
                int count = 0, userCount = 0;
                Log.i(TAG, "onDataChange(isFinished): " + String.valueOf(isFinished));
                if (!isFinished) {
                    // Counts all messages and marks unread ones addressed to this user as read.
                    // Example: 5 messages, 3 with receiverUUID equal to senderUUID and an isRead
                    // child, 1 of them "false": count ends at 5, userCount at 3, and one
                    // transaction runs. Writing isRead fires this listener again; on that pass the
                    // value is "true", so nothing more is written.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        count = count + 1;
                        // getValue().toString() needs every message to have a receiverUUID child;
                        // a missing one makes getValue() return null here.
                        String receiverUUID = postSnapshot.child("receiverUUID").getValue().toString();
                        if (receiverUUID.equalsIgnoreCase(senderUUID) && postSnapshot.hasChild("isRead")) {
                            userCount = userCount + 1;
                            String isRead = postSnapshot.child("isRead").getValue().toString();
                            if (isRead.equalsIgnoreCase("false")) {
                                Log.i(TAG, "onDataChange: update read field");
                                // The transaction writes true whatever the stored value is.
                                // onComplete does not inspect the result.
                                postSnapshot.child("isRead").getRef().runTransaction(new Transaction.Handler() {
                                    @NonNull
                                    @Override
                                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                        mutableData.setValue(true);
                                        return Transaction.success(mutableData);
                                    }

                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                                    }
                                });
                            }
                        }
                    }

                    scrollToBottom();
                    Log.i(TAG, "onDataChange ===>  count: " + count + ", user count:" + userCount);
                } else {
                    // Reached only after onDestroy, so a late callback detaches itself rather than
                    // touching the database.
                    if (chatNodeReference != null) {
                        chatNodeReference.removeEventListener(this);
                    }
                }
            }
        };
        Log.i(TAG, "Chat node:: " + chatNodeId);
        // Stored in the field so onPause, onResume and onDestroy can remove or re-add chatListener
        // on the same reference.
        chatNodeReference = FirebaseDatabase.getInstance().getReference("messages").child(chatNodeId);
        chatNodeReference.addValueEventListener(chatListener);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity. The explicit start reopens
        // ConnectMainActivity, so back always lands on that screen, whatever was below this one in
        // the stack.
        super.onBackPressed();
        startActivity(new Intent(IndividualChatActivity.this, ConnectMainActivity.class));
        finish();
    }

    @Override
    public void onPause() {
        // Removing the listener while paused stops snapshots, and the read-marking writes they
        // trigger, while the screen is not visible.
        if (chatNodeReference != null) {
            chatNodeReference.removeEventListener(chatListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Before loadMessages has run, the reference is null and nothing is attached here;
        // loadMessages attaches the listener itself.
        if (chatNodeReference != null) {
            chatNodeReference.addValueEventListener(chatListener);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Set before detaching, so any callback still delivered sees the flag and unregisters.
        // When the reference existed, the log line that follows prints null for both fields.
        isFinished = true;
        if (chatNodeReference != null) {
            chatNodeReference.removeEventListener(chatListener);
            if (chatListener != null) {
                chatListener = null;
            }
            chatNodeReference = null;
        }
        Log.i(TAG, "onDestroy: " + chatNodeReference + ", " + chatListener);
    }

    /**
     * Jumps to the last index: with 12 items it scrolls to position 11, and with none it does not
     * scroll. chatMessageAdapter must already exist; it is created in onDataChange just before
     * this is called.
     */
    public void scrollToBottom() {
        if (items.size() > 0) {
            chatRecyclerView.scrollToPosition(items.size() - 1);
        }
        chatMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Orders the two ids so both participants derive the same node. Example: sender "b7", receiver
     * "a3": the compare is positive, giving "a3-b7". Seen from the friend's side (sender "a3",
     * receiver "b7"), the compare is negative and also gives "a3-b7". The compare ignores case,
     * but the joined ids keep their original case; equal ids take the else branch.
     */
    private void setChatNodes() {
        if (senderUUID.compareToIgnoreCase(receiverUUID) > 0) {
            chatNodeId = receiverUUID + "-" + senderUUID;
        } else {
            chatNodeId = senderUUID + "-" + receiverUUID;
        }
        Log.i(TAG, "setChatNodes: " + chatNodeId);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Three routes. An existing session fills the sender fields from Firebase and loads messages
     * at once. With no session, an email from MeSession leads to siginWithEmail. A missing or
     * empty email shows a toast and asks the backend for stored Firebase details through
     * GetMyFirebaseDetailAsyncTask.
     */
    private void checkFirebaseAuth() {
        if (mFirebaseUser == null) {
            senderName = MeSession.currentUserModel.getU_fname();
            senderEmail = MeSession.currentUserModel.getU_email();
            Log.i(TAG, "checkFirebaseAuth(name, email): " + senderName + ", " + senderEmail);
            if (senderEmail == null || senderEmail.equalsIgnoreCase("")) {
                showToast("User does not have email id.");
                new GetMyFirebaseDetailAsyncTask().execute();
            } else {
                siginWithEmail();
            }
        } else {
            Log.i(TAG, "checkFirebaseAuth(user exists): ");
            mUsername = mFirebaseUser.getDisplayName();
            senderUid = mFirebaseUser.getUid();
            senderName = mFirebaseUser.getDisplayName();
            senderEmail = mFirebaseUser.getEmail();
            if (mFirebaseUser.getPhotoUrl() != null) {
                mPhotoUrl = mFirebaseUser.getPhotoUrl().toString();
            }
            loadMessages();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Signs in with the user's email and a fixed password from PrileLixProperties. On success it
     * stores the uid and starts loadMessages without waiting for the token refresh. The refresh,
     * forced by the true argument, then triggers the backend sync even if it failed. On failure,
     * only an exact match of the no-user-record message creates a new account; any other message
     * is shown and the user is sent back to ConnectMainActivity.
     */
    private void siginWithEmail() {

        AuthCredential credential = EmailAuthProvider.getCredential(senderEmail, PrileLixProperties.FIREBASE_DEFAULT_PWD);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mFirebaseUser = task.getResult().getUser();
                            senderUid = mFirebaseUser.getUid();
                            mFirebaseAuth.getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        fAccessToken = task.getResult().getToken();
                                    }
                                    // Runs whether or not the token fetch succeeded. On failure it
                                    // posts whatever fAccessToken held before.
                                    new CreateFirebaseDetailAsyncTask().execute();
                                }
                            });
                            loadMessages();
                        } else {
                            String exception = task.getException().getMessage();
                            if (exception.equalsIgnoreCase("There is no user record corresponding to this identifier. The user may have been deleted.")) {
                                createNewFirebaseUser();
                            } else {
                                showToast(exception);
                                startActivity(new Intent(IndividualChatActivity.this, ConnectMainActivity.class));
                                finish();
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Creates the email account with the same fixed password, sets its display name to the
     * MeSession first name, and starts loadMessages right away. Once the profile update succeeds,
     * it reads the whole "users" node once. Profile fields are written only when the uid has no
     * entry yet, then the token refresh and backend sync follow. A failed creation only shows a
     * toast.
     */
    private void createNewFirebaseUser() {

        mFirebaseAuth.createUserWithEmailAndPassword(senderEmail, PrileLixProperties.FIREBASE_DEFAULT_PWD)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.i(TAG, "onComplete: " + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            showToast("Unexpected error occurred, please try again.");
                            return;
                        }
                        mFirebaseUser = task.getResult().getUser();
                        senderName = MeSession.currentUserModel.getU_fname();
                        Log.i(TAG, "onComplete(FirebaseUser) ==>  Name: " + mFirebaseUser.getDisplayName() + ", Id: " + mFirebaseUser.getUid() + ", Email: " + mFirebaseUser.getEmail());

                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(senderName)
                                .build();
                        loadMessages();
                        mFirebaseUser.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.d(TAG, "User profile updated.");
                                            mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                            final DatabaseReference usersReference = FirebaseDatabase.getInstance().getReference("users");
                                            usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }

                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    String uid = mFirebaseUser.getUid();
                                                    String email = mFirebaseUser.getEmail();
                                                    String photoUrl = "";
                                                    if (mFirebaseUser.getPhotoUrl() != null) {
                                                        photoUrl = mFirebaseUser.getPhotoUrl().toString();
                                                    }
                                                    Log.i(TAG, "onDataChange: " + uid + ", " + senderName + ", " + email);
                                                    // Only writes a profile for a uid not yet under
                                                    // "users", so an existing entry is never
                                                    // overwritten. Each field is its own setValue call,
                                                    // so each is a separate write.
                                                    if (!dataSnapshot.hasChild(uid)) {
                                                        usersReference.child(uid + "/name").setValue(senderName);
                                                        usersReference.child(uid + "/email").setValue(email);
                                                        usersReference.child(uid + "/photo").setValue(photoUrl);
                                                        usersReference.child(uid + "/id").setValue(uid);
                                                        usersReference.child(uid + "/uuid").setValue(MeSession.currentUserModel.getU_uuid());
                                                        usersReference.child(uid + "/createTimestamp").setValue(new Date().getTime());
                                                    }
                                                    senderUid = uid;
                                                    // The sync is started from both the completion and
                                                    // the failure listener, so it still runs when the
                                                    // token cannot be fetched.
                                                    mFirebaseAuth.getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                            if (task.isSuccessful()) {
                                                                fAccessToken = task.getResult().getToken();
                                                            }
                                                            new CreateFirebaseDetailAsyncTask().execute();
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            new CreateFirebaseDetailAsyncTask().execute();
                                                        }
                                                    });
                                                }
                                            });


                                        } else {
                                            showToast(task.getException().getMessage());
                                        }


                                    }

                                });

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i(TAG, "onFailure: ");
                        e.printStackTrace();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.i(TAG, "onCanceled: ");
                    }
                });
    }

    /**
     * Same shape as createNewFirebaseUser, but for an anonymous account. The display name is
     * applied twice in a row, and the "users" step runs inside the second update's completion
     * listener whatever that update's outcome. email and photo default to "" when the account has
     * none.
     */
    private void createAnonymousFirebaseUser() {

        mFirebaseAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.i(TAG, "onComplete: " + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            showToast("Unexpected error occurred, please try again.");
                            return;
                        }
                        mFirebaseUser = task.getResult().getUser();
                        senderName = MeSession.currentUserModel.getU_fname();
                        Log.i(TAG, "onComplete(FirebaseUser) ==>  Name: " + mFirebaseUser.getDisplayName() + ", Id: " + mFirebaseUser.getUid() + ", Email: " + mFirebaseUser.getEmail());

                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(senderName)
                                .build();
                        loadMessages();
                        mFirebaseUser.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.d(TAG, "User profile updated.");
                                            mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                                            UserProfileChangeRequest nameUpdate = new UserProfileChangeRequest.Builder()
                                                    .setDisplayName(MeSession.currentUserModel.getU_fname())
                                                    .build();
                                            mFirebaseUser.updateProfile(nameUpdate)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            final DatabaseReference usersReference = FirebaseDatabase.getInstance().getReference("users");
                                                            usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {
                                                                }

                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    String uid = mFirebaseUser.getUid();
                                                                    // These start as "" so the profile entry gets empty
                                                                    // strings when the account has no email or photo.
                                                                    String email = "";
                                                                    String photoUrl = "";
                                                                    if (mFirebaseUser.getEmail() != null) {
                                                                        email = mFirebaseUser.getEmail();
                                                                    }
                                                                    if (mFirebaseUser.getPhotoUrl() != null) {
                                                                        photoUrl = mFirebaseUser.getPhotoUrl().toString();
                                                                    }
                                                                    Log.i(TAG, "onDataChange: " + uid + ", " + senderName + ", " + email);
                                                                    if (!dataSnapshot.hasChild(uid)) {
                                                                        usersReference.child(uid + "/name").setValue(senderName);
                                                                        usersReference.child(uid + "/email").setValue(email);
                                                                        usersReference.child(uid + "/photo").setValue(photoUrl);
                                                                        usersReference.child(uid + "/id").setValue(uid);
                                                                        usersReference.child(uid + "/uuid").setValue(MeSession.currentUserModel.getU_uuid());
                                                                        usersReference.child(uid + "/createTimestamp").setValue(new Date().getTime());
                                                                    }
                                                                    senderUid = uid;
                                                                    mFirebaseAuth.getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                                            if(task.isSuccessful()) {
                                                                                fAccessToken = task.getResult().getToken();
                                                                            }
                                                                            new CreateFirebaseDetailAsyncTask().execute();
                                                                        }
                                                                    }).addOnFailureListener(new OnFailureListener() {
                                                                        @Override
                                                                        public void onFailure(@NonNull Exception e) {
                                                                            new CreateFirebaseDetailAsyncTask().execute();
                                                                        }
                                                                    });

                                                                }
                                                            });

                                                        }
                                                    });
                                        } else {
                                            showToast(task.getException().getMessage());
                                        }


                                    }
                                });

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i(TAG, "onFailure: ");
                        e.printStackTrace();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.i(TAG, "onCanceled: ");
                    }
                });
    }

    /**
     * Sends the user's current Firebase name, email, uid and token to the backend. The parameters
     * are read in onPreExecute on the UI thread, so they reflect senderUid and fAccessToken at the
     * moment execute is called. A request exception yields null, and the result is only logged.
     */
    private class CreateFirebaseDetailAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        HashMap<String, String> requestParams;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                return HttpRequester.HttpPostRequest(IndividualChatActivity.this, "https://portal.app.example/firebaseUser/save", requestParams, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.i(TAG, "onPostExecute(save): " + result);
            if (result != null) {
                Log.i(TAG, "onPostExecute(save-1): " + result.toString());

            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestParams = new HashMap<String, String>();
            requestParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
            requestParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            requestParams.put("access_token", MeSession.currentUserModel.getU_access_token());
            requestParams.put(PrileLixProperties.SYNC_FIREBASE_NAME, MeSession.currentUserModel.getU_fname());
            requestParams.put(PrileLixProperties.SYNC_FIREBASE_EMAIL, MeSession.currentUserModel.getU_email());
            requestParams.put(PrileLixProperties.SYNC_FIREBASE_UID, senderUid);
            requestParams.put(PrileLixProperties.SYNC_FIREBASE_ACCESS_TOKEN, fAccessToken);
        }


    }

    /**
     * Asks the backend for Firebase details stored for this user's uuid. It runs only when
     * MeSession has no email. The progress bar shows from onPreExecute until onPostExecute.
     */
    private class GetMyFirebaseDetailAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        HashMap<String, String> requestParams;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                return HttpRequester.HttpPostRequest(IndividualChatActivity.this, "https://portal.app.example/firebaseUser/getByUuid", requestParams, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                hideProgress();
                // The response carries the user's access token, so its content is not logged
                Log.i(TAG, "onPostExecute(get): " + (result != null));
                // If the response holds a user object, its name, email and token replace the local
                // ones. An empty email leads to custom-token sign-in, and on failure to an
                // anonymous account; otherwise email sign-in follows. With no user object and
                // still no email, an anonymous account is created. getString throws when a key is
                // missing, and the outer catch swallows that.
                if (result != null) {
                    if (!result.isNull(PrileLixProperties.SYNC_FIREBASE_USER)) {
                        JSONObject loginObject = result.getJSONObject(PrileLixProperties.SYNC_FIREBASE_USER);
                        senderName = loginObject.getString(PrileLixProperties.SYNC_FIREBASE_NAME);
                        senderEmail = loginObject.getString(PrileLixProperties.SYNC_FIREBASE_EMAIL);
                        fAccessToken = loginObject.getString(PrileLixProperties.SYNC_FIREBASE_ACCESS_TOKEN);
                        if(senderEmail == null || senderEmail.equalsIgnoreCase("")) {
                            mFirebaseAuth.signInWithCustomToken(fAccessToken)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                mFirebaseUser = task.getResult().getUser();
                                                loadMessages();
                                            }
                                            else {
                                                Log.i(TAG, "onComplete: " + task.getException().getLocalizedMessage());
                                                createAnonymousFirebaseUser();
                                            }
                                        }
                                        });
                        }else{
                            siginWithEmail();
                        }
                    } else if(senderEmail == null || senderEmail.equalsIgnoreCase("")){
                        createAnonymousFirebaseUser();
                    }

                } else {
                    showToast("Unexpected error occurred, please try again.");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            requestParams = new HashMap<String, String>();
            requestParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
            requestParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            requestParams.put("access_token", MeSession.currentUserModel.getU_access_token());
        }


    }

    /**
     * Looks up the friend's Firebase record by receiverUUID. With a user object it sets
     * receiverName and receiverUid from it. With a response but no user object, receiverUid falls
     * back to receiverUUID. A null response changes neither field.
     */
    private class GetFriendFirebaseDetailAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        HashMap<String, String> requestParams;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                return HttpRequester.HttpPostRequest(IndividualChatActivity.this, "https://portal.app.example/firebaseUser/getByUuid", requestParams, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                hideProgress();
                Log.i(TAG, "onPostExecute(get): " + result);
                if (result != null) {
                    Log.i(TAG, "onPostExecute(get-1): " + result.toString());
                    if (!result.isNull(PrileLixProperties.SYNC_FIREBASE_USER)) {
                        JSONObject loginObject = result.getJSONObject(PrileLixProperties.SYNC_FIREBASE_USER);
                        receiverName = loginObject.getString(PrileLixProperties.SYNC_FIREBASE_NAME);
                        receiverUid = loginObject.getString(PrileLixProperties.SYNC_FIREBASE_UID);
                    } else {
                        receiverUid = receiverUUID;
                    }

                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            requestParams = new HashMap<String, String>();
            requestParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
            requestParams.put("uuid", receiverUUID);
            requestParams.put("access_token", MeSession.currentUserModel.getU_access_token());
        }


    }

    /**
     * Posts the unfriend request for friendRelationship. The field's initial map is replaced in
     * onPreExecute, so only the parameters built there are sent.
     */
    private class UnFriendAsyncTask extends AsyncTask<Void, Void, JSONObject> {
        HashMap<String, String> requestParams = new HashMap<String, String>();

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                return HttpRequester.HttpPostRequest(IndividualChatActivity.this, "https://portal.app.example/social/unFriend", requestParams, false);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                Log.i(TAG, "onPostExecute(save): " + result);
                if (result != null) {
                    Log.i(TAG, "onPostExecute(save-1): " + result.toString());
                    // A "status" of "success" returns to ConnectMainActivity and closes this
                    // screen; any other status shows the server's "err_msg". A missing key throws
                    // JSONException, which the catch below only prints.
                    if (result.getString("status").equalsIgnoreCase("success")) {
                        startActivity(new Intent(IndividualChatActivity.this, ConnectMainActivity.class));
                        finish();
                    } else {
                        String errorMsg = result.getString("err_msg");
                        showToast(errorMsg);
                    }

                } else {
                    showToast("Unexpected error occurred, please try again.");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestParams = new HashMap<String, String>();
            requestParams.put("solutionType", PrileLixProperties.DRY_JANUARY_SOLUTION);
            requestParams.put("uuid", MeSession.currentUserModel.getU_uuid());
            requestParams.put(PrileLixProperties.SYNC_RELATIONSHIP_UUID, friendRelationship);
            // The fixed "status" value is sent with every unfriend request, together with the
            // user's uuid and session access token.
            requestParams.put("status", "1");
            requestParams.put("access_token", MeSession.currentUserModel.getU_access_token());
        }
    }

}
