/*
 * Shows a bottom sheet of canned phrases chosen by the user's gender. Tapping a phrase sends it as
 * a private text message to the target given at construction, then closes the dialog. The
 * constructor does the setup before show() is called: it inflates the layout, places the window,
 * loads the phrase array and attaches a vertical list adapter. A static flag is set in show() and
 * cleared in dismiss(), and all instances share it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vd.mediaz.R;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ItemAdapter;
import common.AppContext;
import im.MessageSender;
import account.AppUtil;

public class AwayWordDialog extends Dialog {

    /**
     * The flag is static, so it reflects the latest show or dismiss of any instance, not of one
     * dialog. Dismissing one instance clears it even while another is still open.
     */
    public static boolean showing = false;

    private Context context;
    /**
     * This is the receiver of the chosen phrase. When it is null or empty, tapping a phrase only
     * closes the dialog.
     */
    private String targetId;
    private View contentView;
    private TextView titleView;
    private RecyclerView recyclerView;

    private ItemAdapter<String> adapter;
    private List<String> words;

    /**
     * The window is closed unless the Activity context is destroyed. The showing flag is
     * cleared either way.
     */
    @Override
    public void dismiss() {
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
        showing = false;
    }

    @Override
    public void show() {
        showing = true;
        super.show();
    }

    public AwayWordDialog(Context context, String targetId) {
        super(context, R.style.Alert_Dialog_Style);
        this.context = context;
        this.targetId = targetId;
        initView(context, cn.chbx.miliao.R.layout.layout_away_word_dialog);
    }

    private List<String> loadWords() {
        int resId;
        // Gender code 1 selects the first phrase array; any other value, including an unknown one,
        // selects the second.
        if (AppUtil.getGender() == 1) {
            resId = cn.chbx.miliao.R.array.aml_array_away_word_man;
        } else {
            resId = cn.chbx.miliao.R.array.aml_array_away_word_woman;
        }
        String[] words = AppContext.context.getResources().getStringArray(resId);
        // Arrays.asList returns a fixed-size view of the array, so nothing may add phrases to or
        // remove them from the returned list.
        return Arrays.asList(words);
    }

    private void initView(Context context, int resId) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(context, resId, null);
        setContentView(view);
        bindViews(view);
        contentView = view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(cn.chbx.miliao.R.id.tvTitle);
        recyclerView = view.findViewById(cn.chbx.miliao.R.id.recyclerView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.alpha = 1f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.anim_dialog_slide);
        }
        titleView.setText("常用语句");
        // The phrases are read once, during construction, and the adapter is built over this same
        // list reference.
        words = loadWords();
        if (words == null) {
            words = new ArrayList<>();
            words.add("哈喽！");
        }
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter is built only on the first call. A later call refreshes the existing rows
        // instead of replacing the adapter.
        if (adapter == null) {
            adapter = new ItemAdapter<String>(context, cn.chbx.miliao.R.layout.item_away_word_text, words) {
                @Override
                public void bindView(View itemView, final String word) {
                    TextView tvAwayWord = itemView.findViewById(cn.chbx.miliao.R.id.tvAwayWord);
                    tvAwayWord.setText(word);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(targetId)) {
                                MessageSender.sendTextMessage(targetId, word, Conversation.ConversationType.PRIVATE);
                            }
                            // Dismiss runs whether or not a message was sent, and it also clears
                            // the static showing flag.
                            AwayWordDialog.this.dismiss();
                        }
                    });
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
