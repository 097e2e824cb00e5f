/*
 * Lists stored push messages newest first and lets the user open one, or select several to mark
 * read or delete. onCreate wires the views and starts loadTask. The task's result becomes the
 * messages list, which MessageAdapter shares by reference, so changes to messages show up after
 * notifyDataSetChanged. editMode, selectedMessages and the tag on selectAllView together decide
 * how getView draws each row's checkbox. Database writes from the mark-read, delete and open paths
 * run only while MyApp.messageEnabled is set. Opening a message dispatches on the key in its JSON
 * extra to TucaoWebView or MainActivity2.
 */
package com.torvizo.wkremote.client;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.Util.RequestUtil;
import com.torvizo.wkremote.client.tucao.TucaoWebView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    ProgressBar progressBar;
	ListView listView;
	TextView emptyView;
	private ImageView editButton;
	private ImageView editCompleteButton;
	MessageAdapter adapter;
	private LinearLayout editMenuLayout;
	private TextView selectAllView;
	private boolean editMode = false;
	View lineView;
	/**
	 * Messages picked in edit mode. The set is cleared on leaving edit mode and after mark-read,
	 * trimmed after delete, and read by getView to tick each row's checkbox.
	 */
	private Set<PushMessage> selectedMessages = new HashSet<PushMessage>();
    /**
     * Set once by loadTask and also the adapter's backing list, so removing a message from it
     * removes its row. It stays null until loading finishes.
     */
    List<PushMessage> messages;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_messagecenter);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress);
        progressBar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		emptyView = (TextView) findViewById(R.id.empty_view);
        View backView = findViewById(R.id.back);
		editButton = (ImageView) findViewById(R.id.menu_edit);
		editCompleteButton = (ImageView) findViewById(R.id.menu_edit_complete);
		backView.setOnClickListener(this);
		editButton.setOnClickListener(this);
		editCompleteButton.setOnClickListener(this);
		editMenuLayout = (LinearLayout) findViewById(R.id.edit_menu_layout);
		selectAllView = (TextView) findViewById(R.id.all_select);
		selectAllView.setOnClickListener(this);
		findViewById(R.id.mark_read).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		lineView = findViewById(R.id.line);
        // The task is a field created with the activity, so this is its one execute call;
        // AsyncTask throws if the same instance is executed twice.
        loadTask.execute();
	}

	/**
	 * Queries the database off the main thread, then fills the list on the main thread.
	 */
	AsyncTask<Void, Void, List<PushMessage>> loadTask = new AsyncTask<Void, Void, List<PushMessage>>() {


        @Override
        protected List<PushMessage> doInBackground(Void... params) {
            // Descending id puts the newest message at adapter position 0.
            return PushMessage.find(PushMessage.class, null, null, null, "id desc", null);
        }

        @Override
        protected void onPostExecute(List<PushMessage> pushMessages) {
            super.onPostExecute(pushMessages);
            messages = pushMessages;
            progressBar.setVisibility(View.GONE);
            // A null result shows the empty text directly. An empty result leaves adapter null and
            // relies on ListView showing its empty view when it has no adapter, which is why
            // onClick checks adapter for null.
            if(messages == null) {
                TextView nodata = (TextView) findViewById(R.id.empty_view);
                nodata.setVisibility(View.VISIBLE);
            } else if (messages.size()>0) {
                listView.setEmptyView(emptyView);
                adapter = new MessageAdapter(messages);
                listView.setAdapter(adapter);
            } else {
                listView.setEmptyView(emptyView);
                lineView.setVisibility(View.GONE);
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back :
                finish();
                break;
			case R.id.menu_edit:
				// getCount is 0 when no adapter was set, so edit mode never starts on an empty
				// list.
				if (listView.getCount() == 0) {
					return;
				}
				v.setVisibility(View.GONE);
				editCompleteButton.setVisibility(View.VISIBLE);
				editMenuLayout.setVisibility(View.VISIBLE);
				if(adapter!=null) {
					editMode = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.menu_edit_complete:
				v.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				editMenuLayout.setVisibility(View.GONE);
				if (adapter != null) {
					editMode = false;
					adapter.notifyDataSetChanged();
				}
				selectedMessages.clear();
				// The tag holds the select-all toggle: empty or null means the next tap selects
				// all, and any other text means the next tap clears the selection.
				selectAllView.setTag("");
				selectAllView.setText(R.string.message_center_select_all);
				break;
			case R.id.all_select:
				if (listView != null) {
					// The tag starts null, which TextUtils.isEmpty counts as empty, so the first
					// tap selects all. Example: with 3 rows and an empty tag, all 3 go into
					// selectedMessages and the label switches to cancel; a second tap removes
					// those 3 again.
					String key = (String) selectAllView.getTag();
					MessageAdapter adapter = (MessageAdapter) listView.getAdapter();
					int count = listView.getCount();
					for(int i = 0; i < count; i ++) {
						PushMessage message = adapter.getMessage(i);
						if(TextUtils.isEmpty(key)) {
                            selectedMessages.add(message);
							selectAllView.setTag("select all");
							selectAllView.setText(R.string.message_center_cancle_select_all);
						} else {
                            if(selectedMessages.contains(message)) {
                                selectedMessages.remove(message);
                            }
							selectAllView.setTag("");
							selectAllView.setText(R.string.message_center_select_all);
						}
					}
					// Redraw so that getView ticks or unticks each row's checkbox from
					// selectedMessages.
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.mark_read :
                if(MyApp.getInstance(this).messageEnabled.get()) {
                    for(PushMessage messages: selectedMessages) {
                        // "yes" is the value getView treats as read, so these rows switch to the
                        // read colors on the redraw below. Edit mode stays on afterwards.
                        messages.action = "yes";
                        messages.save();
                    }
                    if (null != adapter)
                        adapter.notifyDataSetChanged();
                    selectAllView.setTag("");
                    selectAllView.setText(R.string.message_center_select_all);
                    selectedMessages.clear();
                }
				break;
			case R.id.delete:
                if(MyApp.getInstance(this).messageEnabled.get()) {
                    Set<PushMessage> deleteSuccessCache = new HashSet<PushMessage>();
                    for(PushMessage message: selectedMessages) {
                        // Each selected message is removed from the database first, then from the
                        // shared list, which drops its row once notifyDataSetChanged runs.
                        message.delete();
                        deleteSuccessCache.add(message);
                        if(messages.contains(message)) {
                            messages.remove(message);
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Once the last message is gone, the empty view and the hidden divider
                            // take over, and the complete button's handler leaves edit mode.
                            if (messages.size() <= 0) {
                                listView.setEmptyView(emptyView);
                                lineView.setVisibility(View.GONE);
                                editCompleteButton.performClick();
                            }
                        }
                    }
                    // Selected entries are removed in this second loop because removing from a
                    // HashSet inside its own for-each loop throws ConcurrentModificationException.
                    for(PushMessage message: deleteSuccessCache) {
                        if(selectedMessages.contains(message)) {
                            selectedMessages.remove(message);
                        }
                    }
                    selectAllView.setTag("");
                    selectAllView.setText(R.string.message_center_select_all);
                }
			default:
				break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageAdapter adapter = (MessageAdapter) parent.getAdapter();
        PushMessage message = adapter.getMessage(position);
        // In edit mode a tap only toggles selection, and the row's checkbox is set here directly
        // instead of redrawing the list.
        if(editMode) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if(selectedMessages.contains(message)) {
                selectedMessages.remove(message);
                checkBox.setChecked(false);
            } else {
                selectedMessages.add(message);
                checkBox.setChecked(true);
            }
            if(selectAllView != null) {
                String key = (String) selectAllView.getTag();
                // Leaving a full selection resets the toggle. Example: with 5 messages all
                // selected by select-all, unticking one leaves 4 < 5, so the label returns to
                // select all.
                if (!TextUtils.isEmpty(key) && selectedMessages.size() < messages.size()) {
                    selectAllView.setTag("");
                    selectAllView.setText(R.string.message_center_select_all);
                }
            }
        } else {
            // Outside edit mode, the message's extra is a JSON object whose key picks the target
            // and whose value carries its data. Messages with an empty extra do nothing when
            // tapped.
            String extra = message.extra;
            if(!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // optString returns an empty string for a missing name, so key is never null
                    // and an unknown key simply matches no branch.
                    String key = jsonObject.optString("key");
                    String value = jsonObject.optString("value");
                    if (key.equals("1")) {
                        Intent intent = new Intent(this, TucaoWebView.class);
                        Map<String, String> others =  new HashMap<String, String>();
                        others.put("pfrom", "messagecenter");
                        // For key 1, the value gets pfrom=messagecenter added, goes through
                        // RequestUtil.buildSignedParams, and the result opens in TucaoWebView.
                        String websitereal = RequestUtil.buildSignedParams(this, value, others);
                        intent.putExtra("website", websitereal);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (key.equals("6")) {
                        ((MyApp) MyApp.getInstance(this)).openMainWithKey6(this);
                    } else if (key.equals("7")) {
                        ((MyApp) MyApp.getInstance(this)).openMainWithKey7(this);
                    } else if (key.equals("8")) {
                        ((MyApp) MyApp.getInstance(this)).openMainWithKey8(this);
                    } else  if (key.equals("9")) {
                        // These are the same extras as MyApp.openBaoming, with the JSON value
                        // passed as baoming.
                        Intent intent = new Intent(this, MainActivity2.class);
                        intent.putExtra("um_message_flag", true);
                        intent.putExtra("key", "9");
                        intent.putExtra("baoming", value);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try, so a message is marked read even when its extra fails
                // to parse or has an unknown key.
                if(MyApp.getInstance(this).messageEnabled.get()) {
                    message.action = "yes";
                    message.save();
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds the activity's messages list by reference rather than a copy of it.
     */
    protected final class MessageAdapter extends BaseAdapter {
		private List<PushMessage> messages = null;

		private LayoutInflater inflater;

		public MessageAdapter(List<PushMessage> messages) {
			this.messages = messages;
			inflater = getLayoutInflater();
		}

		@Override
		public final int getCount() {
			return messages.size();
		}

		@Override
		public final Object getItem(int position) {
			return getMessage(position);
		}

		public final PushMessage getMessage(int position) {
		    return messages.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Positions serve as ids, so after a delete shifts the list, an id names a different
			// message.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are inflated and looked up once per row view; recycled views reuse the
			// ViewHolder kept in their tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.message_listview_item, null);
				viewHolder.container = (LinearLayout) convertView.findViewById(R.id.message_layout);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

            final PushMessage message = messages.get(position);
			viewHolder.titleView.setText(message.title);
			viewHolder.contentView.setText(message.content);
			// Out of edit mode the checkbox shows read state: ticked with read colors for action
			// "yes", unticked with unread colors for any other value.
			if(!message.action.equals("yes")) {
				viewHolder.checkBox.setChecked(false);
				viewHolder.titleView.setTextColor(getResources().getColor(R.color.message_center_title_no_read));
				viewHolder.contentView.setTextColor(getResources().getColor(R.color.message_center_content_no_read));
				viewHolder.container.setBackgroundResource(R.drawable.message_bg_check);
			} else {
				viewHolder.titleView.setTextColor(getResources().getColor(R.color.message_center_title_readed));
				viewHolder.contentView.setTextColor(getResources().getColor(R.color.message_center_content_readed));
				viewHolder.checkBox.setChecked(true);
				viewHolder.container.setBackgroundResource(R.drawable.message_bg_normal);
			}
			if(editMode) {
				viewHolder.checkBox.setChecked(false);
			}
			// In edit mode the checkbox switches to the selection drawable, and its ticked state
			// follows selectedMessages, overriding the read-state tick above.
			if(editMode) {
				viewHolder.checkBox.setButtonDrawable(R.drawable.message_check_selector);
				if(selectedMessages.contains(message)) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			} else {
				viewHolder.checkBox.setButtonDrawable(R.drawable.message_read_selector);
			}
			return convertView;
		}

	}

	/**
	 * Cache of a row's views, stored as the row's tag so getView skips findViewById on recycled
	 * rows.
	 */
	public static final class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public LinearLayout container;
        public CheckBox checkBox;
	}
}
