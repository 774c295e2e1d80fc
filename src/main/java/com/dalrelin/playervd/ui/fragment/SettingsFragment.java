/*
 * Shows the settings screen: checkboxes for Wi-Fi-only playback, autoplay, dark theme and colored
 * status bar, and rows that open a player-size dialog, color pickers, an about dialog, an email
 * chooser or a web page. A SettingsPresenter created in onActivityCreated receives checkbox and
 * row clicks and calls back through the SettingsContract.View methods, with loadData filling the
 * checkboxes from stored settings. The host activity handles the status bar, color pickers and
 * restarts through OnFragmentInteractionListener, which onAttach gets by casting the context.
 * onDestroy releases the presenter and drops both references, after which the handlers that check
 * them do nothing.
 */
package com.dalrelin.playervd.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.model.AppGeneralSettings;
import com.dalrelin.playervd.ui.contract.SettingsContract;
import com.dalrelin.playervd.ui.presenter.SettingsPresenter;

public class SettingsFragment extends Fragment implements SettingsContract.View {

    private int DELAY_THEME_APPLY = 350;

    /**
     * Fully qualified class name of this fragment.
     */
    public static final String TAG = SettingsFragment.class.getName();

    /**
     * MIME type for an email message, so that the chooser offers mail apps.
     */
    private static final String EMAIL_INTENT_TYPE = "message/rfc822";
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";
    private static final String FEEDBACK_EMAIL_SUBJECT = "Playback Video Player Feedback";

    /**
     * Host activity, cast from the context in onAttach and cleared in onDestroy.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Null before onActivityCreated and after onDestroy; most handlers and view callbacks return
     * early while it is null.
     */
    private SettingsContract.Presenter mPresenter;

    private CheckBox mWifiOnlyCheckbox;
    private CheckBox darkThemeCheckBox;
    private CheckBox coloredStatusbar;
    private CheckBox autoPlayCheckBox;


    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mWifiOnlyCheckbox = view.findViewById(R.id.wifiOnlyCheckbox);
        autoPlayCheckBox = view.findViewById(R.id.autoPlayCheckBox);
        darkThemeCheckBox = view.findViewById(R.id.darkThemeCheckBox);
        coloredStatusbar = view.findViewById(R.id.coloredStatusbarCheckBox);

        // Each settings row sends its click to the presenter, which decides what to show and calls
        // back, for example through showPlayerSizeList; clicks made before the presenter exists
        // are dropped.
        view.findViewById(R.id.settingsPopupPlayerSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    return;
                }

                mPresenter.onClickPopupPlayerSize();
            }
        });
        view.findViewById(R.id.settingsFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    return;
                }

                mPresenter.onClickFeedbackButton();
            }
        });
        view.findViewById(R.id.settingsAboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    return;
                }

                mPresenter.onClickAboutUs();
            }
        });
        view.findViewById(R.id.settingsPrimaryColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    return;
                }

                mPresenter.onClickPrimaryColor();
            }
        });
        view.findViewById(R.id.settingsAcentColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter == null) {
                    return;
                }

                mPresenter.onClickAccentColor();
            }
        });

        // Opens the privacy page in whichever app handles VIEW intents; if none can, the exception
        // is caught and the click does nothing.
        view.findViewById(R.id.settingsPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/2018/09/privacy-policy.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException actEx) {
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host activity does not implement the listener,
        // so every host must implement it.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter receives the application context rather than the activity, plus this
        // fragment as its view.
        mPresenter = new SettingsPresenter(getActivity().getApplicationContext(), this);
        mPresenter.onStart();
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only when a presenter exists, and the listener is cleared in the same
        // branch.
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
            mListener = null;
        }

        super.onDestroy();
    }

    @Override
    public void loadData(final AppGeneralSettings generalSettings) {
        // The status-bar and dark-theme listeners are removed before their boxes are set, so
        // loading the stored state does not fire the host's status bar update or the presenter's
        // theme handler.
        coloredStatusbar.setOnCheckedChangeListener(null);
        darkThemeCheckBox.setOnCheckedChangeListener(null);

        mWifiOnlyCheckbox.setChecked(generalSettings.isWifiOnlyPlay());
        darkThemeCheckBox.setChecked(generalSettings.isDarkTheme());
        // The colored status bar flag is read from the theme engine Config under the current
        // theme's key, not from generalSettings.
        coloredStatusbar.setChecked(Config.coloredStatusBar(getActivity(), getATEKey(generalSettings)));
        autoPlayCheckBox.setChecked(generalSettings.isAutoPlay());

        // Status bar toggles go to the host activity, not to the presenter, and are skipped once
        // mListener is null.
        coloredStatusbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                if (mListener != null) {
                    mListener.updateStatusBarColor(checked);
                }
            }
        });

        // The listeners are attached after the boxes are set, so only user toggles reach the
        // presenter.
        mWifiOnlyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickWifiOnlyCheckBox(checked);
                }
            }
        });

        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickAutoPlayCheckBox(checked);
                }
            }
        });

        darkThemeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                if (mPresenter != null) {
                    mPresenter.onClickDarkThemeCheckBox(checked);
                }
            }
        });
    }

    /**
     * Selects the theme engine key by the dark flag: dark gives the theme_dark string, and light
     * gives theme_light.
     */
    private String getATEKey(AppGeneralSettings appGeneralSettings) {
        return getString(appGeneralSettings.isDarkTheme() ? R.string.theme_dark : R.string.theme_light);
    }

    @Override
    public void showPlayerSizeList(final AppGeneralSettings generalSettings) {
        // Preselects the stored size index; choosing a row sets the new size, saves all settings
        // at once and shows a warning toast, and the dialog always accepts the choice.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_popup_player_list)
                .items(R.array.popup_player_size_list)
                .itemsCallbackSingleChoice(generalSettings.getPopupPlayerSizeSelectedIndex(),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (mPresenter != null) {
                                    mPresenter.setPopupPlayerSize(which);
                                    mPresenter.saveSettings();

                                    Toast.makeText(getActivity(), R.string.toast_settings_warning_msg, Toast.LENGTH_SHORT).show();
                                }

                                return true;
                            }
                        })
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .show();
    }

    @Override
    public void showAboutUsDialog() {
        // Like the other view callbacks below, this does nothing once the presenter has been
        // released.
        if (mPresenter == null) {
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_about_us)
                .setMessage(R.string.dialog_message_about_us)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create()
                .show();
    }

    @Override
    public void showEmailApp() {
        if (mPresenter == null) {
            return;
        }

        // Opens an app chooser for an email to the feedback address with a fixed subject.
        ShareCompat.IntentBuilder.from(getActivity())
                .setType(EMAIL_INTENT_TYPE)
                .addEmailTo(FEEDBACK_EMAIL)
                .setSubject(FEEDBACK_EMAIL_SUBJECT)
                .setChooserTitle(R.string.dialog_title_email_intent)
                .startChooser();
    }

    @Override
    public void showPrimaryColorPicker() {
        if (mPresenter == null) {
            return;
        }

        // The color pickers belong to the host activity, so the request is passed on through the
        // listener.
        mListener.showPrimaryColorPicker();
    }

    @Override
    public void showAccentColorPicker() {
        if (mPresenter == null) {
            return;
        }

        mListener.showAccentColorPicker();
    }

    @Override
    public void recreateUI() {
        if (mPresenter == null) {
            return;
        }

        // Both the light and dark theme configs are marked changed, so whichever theme is active
        // after the restart picks up the new values; the host then restarts the activity.
        Config.markChanged(getActivity(), getString(R.string.theme_light));
        Config.markChanged(getActivity(), getString(R.string.theme_dark));

        if (mListener != null) {
            mListener.restartActivity();
        }

    }

    /**
     * Must be implemented by the activity that hosts this fragment; it is
     * cast from the attached context in {@link #onAttach(Context)}.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the new checkbox state each time the user toggles the colored status bar.
         */
        void updateStatusBarColor(boolean useColoredStatusbar);

        void showAccentColorPicker();

        void showPrimaryColorPicker();

        /**
         * Called by recreateUI after the theme configs are marked changed, so the new theme is
         * applied.
         */
        void restartActivity();
    }
}
