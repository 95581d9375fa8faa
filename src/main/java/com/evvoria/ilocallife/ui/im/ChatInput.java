/*
 * Builds the chat input bar from R.layout.chat_input and keeps one InputMode that decides what is
 * on screen: the text field with the soft keyboard, the hold-to-talk panel, or a bottom panel
 * holding emoticons or more actions. Button taps, touches on the field and text changes all go
 * through updateView, which rewrites every visibility at once from the new mode. User actions are
 * passed on to the ChatContract.View given by setChatView, so that must be set before the user can
 * tap a button or hold the voice panel. The optional KeyboardProvider sizes the bottom panel.
 */
package com.evvoria.ilocallife.ui.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.R;

/**
 * 聊天输入控件: text field with send, hold-to-talk voice, an emoticon panel and a "more" panel
 * (picture, photo, file, video). Every action is handed to the ChatContract.View.
 */
public class ChatInput extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Typing notices go out at most once in this many milliseconds.
     */
    private static final long TYPING_INTERVAL = 3000;

    /**
     * The emoticon grid shows these strings, and tapping a cell inserts the entry at the same
     * index, so order and display match one to one.
     */
    private static final String[] EMOTICONS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34", "\uD83D\uDC4D", "\uD83D\uDC4F",
            "\uD83D\uDE4F", "\uD83C\uDF39", "\u2764", "\uD83C\uDF89"};

    /**
     * NONE is the starting mode; since updateView shows the keyboard only for TEXT, NONE and VOICE
     * both leave it hidden.
     */
    public enum InputMode {
        NONE, TEXT, VOICE, EMOTICON, MORE
    }

    /**
     * Gives the height the emoticon and more panels take when they open; without a provider the
     * panel keeps its layout height.
     */
    public interface KeyboardProvider {
        int getKeyboardHeight();
    }

    private EditText editText;
    private Button btnVoice, btnSend, btnAdd;
    private TextView voicePanel;
    private View extraPanel, emoticonPanel, morePanel;
    private ChatContract.View chatView;
    private KeyboardProvider keyboardProvider;
    private InputMode inputMode = InputMode.NONE;
    /**
     * The mode in force before the last updateView, exposed through getOldInputMode.
     */
    private InputMode oldInputMode = InputMode.NONE;
    /**
     * Starts at 0, so the first non-empty change always sends a typing notice.
     */
    private long lastTypingTime;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        editText = findViewById(R.id.input);
        btnVoice = findViewById(R.id.btn_voice);
        btnSend = findViewById(R.id.btn_send);
        btnAdd = findViewById(R.id.btn_add);
        voicePanel = findViewById(R.id.voice_panel);
        extraPanel = findViewById(R.id.extra_panel);
        emoticonPanel = findViewById(R.id.emoticon_panel);
        morePanel = findViewById(R.id.more_panel);

        editText.addTextChangedListener(this);
        // Returning false lets the EditText still handle the touch (focus, cursor placement) after
        // the mode switches to TEXT on release.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setInputMode(InputMode.TEXT);
                }
                return false;
            }
        });
        // Returns true so the panel receives the whole gesture: DOWN starts recording and relabels
        // the panel, and UP or CANCEL stops it and restores the label.
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voicePanel.setText(R.string.chat_release_send);
                        chatView.startSendVoice();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        voicePanel.setText(R.string.chat_press_talk);
                        chatView.endSendVoice();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The eight buttons share one listener; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_voice, R.id.btn_emoticon, R.id.btn_add, R.id.btn_send,
                R.id.btn_image, R.id.btn_photo, R.id.btn_file, R.id.btn_video}) {
            findViewById(id).setOnClickListener(this);
        }
        // The layout's emoticon_panel has to be a GridView, or this cast throws.
        GridView emoticons = (GridView) emoticonPanel;
        emoticons.setAdapter(new ArrayAdapter<>(context, R.layout.item_emoticon, EMOTICONS));
        emoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts at the selection start, so any selected text stays and the emoticon goes
                // in front of it.
                editText.getText().insert(editText.getSelectionStart(), EMOTICONS[position]);
            }
        });
    }

    public void setChatView(ChatContract.View chatView) {
        this.chatView = chatView;
    }

    public void setKeyboardProvider(KeyboardProvider keyboardProvider) {
        this.keyboardProvider = keyboardProvider;
    }

    /**
     * Skips a repeat of the current mode, whereas updateView always reapplies; onClick calls
     * updateView directly.
     */
    public void setInputMode(InputMode mode) {
        if (mode != inputMode) {
            updateView(mode);
        }
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public InputMode getOldInputMode() {
        return oldInputMode;
    }

    /**
     * Shows the views of the given mode: the keyboard for TEXT, the talk button for VOICE, the
     * emoticon or more panel (as tall as the soft keyboard) for EMOTICON and MORE.
     */
    public void updateView(InputMode mode) {
        // Saved before inputMode is overwritten, so oldInputMode holds the mode being left.
        oldInputMode = inputMode;
        inputMode = mode;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean voice = mode == InputMode.VOICE;
        voicePanel.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        btnVoice.setText(voice ? R.string.chat_keyboard : R.string.chat_voice);
        // Only TEXT keeps focus and the keyboard; every other mode hides the keyboard so it does
        // not cover the panel.
        if (mode == InputMode.TEXT) {
            editText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            editText.clearFocus();
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        boolean panel = mode == InputMode.EMOTICON || mode == InputMode.MORE;
        // The height is set before requestLayout below, so the panel opens at the keyboard's
        // height.
        if (panel && keyboardProvider != null) {
            extraPanel.getLayoutParams().height = keyboardProvider.getKeyboardHeight();
        }
        extraPanel.setVisibility(panel ? VISIBLE : GONE);
        emoticonPanel.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        extraPanel.requestLayout();
    }

    public boolean isShowPanel() {
        return extraPanel.getVisibility() == VISIBLE;
    }

    public View getExtraPanel() {
        return extraPanel;
    }

    public View getEmoticonPanel() {
        return emoticonPanel;
    }

    public View getMorePanel() {
        return morePanel;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_voice) {
            // Each of these three buttons toggles: in EMOTICON a tap on btn_voice goes to VOICE,
            // and a second tap on btn_voice returns to TEXT.
            updateView(inputMode == InputMode.VOICE ? InputMode.TEXT : InputMode.VOICE);
        } else if (id == R.id.btn_emoticon) {
            updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        } else if (id == R.id.btn_add) {
            updateView(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
        } else if (id == R.id.btn_send) {
            chatView.sendText();
        } else if (id == R.id.btn_image) {
            chatView.sendImage();
        } else if (id == R.id.btn_photo) {
            chatView.sendPhoto();
        } else if (id == R.id.btn_file) {
            chatView.sendFile();
        } else if (id == R.id.btn_video) {
            chatView.videoAction();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With text present the send button replaces the add button. Typing notices are throttled:
        // changes at 5000, 7000 and 8001 ms send notices at 5000 and 8001 only, because 7000 is
        // just 2000 ms after the last one.
        boolean hasText = s.length() > 0;
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnAdd.setVisibility(hasText ? GONE : VISIBLE);
        long now = System.currentTimeMillis();
        if (hasText && chatView != null && now - lastTypingTime > TYPING_INTERVAL) {
            lastTypingTime = now;
            chatView.sending();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
