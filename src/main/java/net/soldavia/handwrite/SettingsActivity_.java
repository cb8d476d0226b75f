/*
 * Extends the settings screen with lifecycle and wiring code: onCreate sets the layout and loads
 * the preference XML, after which each relevant preference gets a listener that forwards changes
 * or clicks to the matching superclass method. Views and preferences are looked up by id or key
 * string and stored in inherited fields before initViews and initPrefs run. Long-running
 * superclass operations (backup, restore, storage moves, syncs, deletes) are wrapped in
 * BackgroundExecutor tasks. Their completion and error methods are wrapped in Runnables passed to
 * a_2.d. IntentBuilder_ builds the Intent that opens this activity from a Context, a platform
 * Fragment or a support Fragment.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.b_2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.soldavia.handwrite.dialogs.ProgressDialogFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import q1.a_2;

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, a_2
{

    /**
     * Notifier for this instance; each setContentView overload passes this activity to it after
     * the layout changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class; one instance per key, since a later put replaces the earlier
     * one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * The savedInstanceState argument is not read here; only the static call on
     * OnViewChangedNotifier is made.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.b(this);
    }

    /**
     * Each intent(...) overload returns a new builder, so state set on one builder is never shared
     * with another call.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value c returns is kept and handed back to c after super.onCreate, so whatever c
        // sets covers only init_ and the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.c(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.c(previousNotifier);
        // The layout is set before the preference XML is loaded, so the layout's views are
        // attached before the preferences and their listeners are created.
        setContentView(R.layout.preferences);
        addPreferencesFromResource(R.xml.prefs);
    }

    /**
     * All three setContentView overloads call the superclass first, so the new views exist before
     * the notifier receives this activity.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a(((HasViews) this));
    }

    /**
     * Loads the XML, then fills the inherited preference fields by key before any listener is
     * attached; a key absent from the XML yields null, and that preference is then skipped.
     */
    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // The casts assume each key maps to the matching preference type in prefs.xml; a mismatch
        // throws ClassCastException here rather than later.
        fingerpanningPreference = ((CheckBoxPreference) findPreference(getString(R.string.pref_key_fingerpanning)));
        useDrivePreference = ((CheckBoxPreference) findPreference(getString(R.string.pref_key_drive_sync)));
        storagePathPreference = findPreference(getString(R.string.pref_key_storage_path));
        maxPenWidthPreference = ((EditTextPreference) findPreference(getString(R.string.pref_key_max_pen_width)));
        {
            // Each block copies the field to a local and checks it for null, so a missing
            // preference leaves the others wired.
            Preference preference = useDrivePreference;
            if (preference!= null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object o) {
                        // The new value comes from a CheckBoxPreference, so it is a Boolean;
                        // returning true lets the preference store the new state after syncDrive
                        // has seen it.
                        SettingsActivity_.this.syncDrive(((Boolean) o), preference);
                        return true;
                    }

                });
            }
            // An EditTextPreference reports its new value as a String, which is passed unparsed to
            // changeMaxPenWidth.
            Preference preference1 = maxPenWidthPreference;
            if (preference1 != null) {
                preference1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        SettingsActivity_.this.changeMaxPenWidth((String) newValue, preference);
                        return true;
                    }

                });
            }
            Preference preference2 = fingerpanningPreference;
            if (preference2 != null) {
                preference2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Same pattern as the Drive checkbox: the Boolean is forwarded and the
                        // change is always accepted.
                        SettingsActivity_.this.changeFingerPanning(((Boolean) newValue), preference);
                        return true;
                    }

                });
            }
            // The action-only preferences are looked up by key without being kept in a field,
            // since only their click listener needs them.
            Preference preference3 = ((Preference) findPreference(getString(R.string.pref_key_sync_download_now)));
            if (preference3 != null) {
                preference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The no-argument syncDrive overload is used here, unlike the Boolean
                        // overload the checkbox listener calls.
                        SettingsActivity_.this.syncDrive();
                        return true;
                    }

                });
            }
            Preference preference4 = ((Preference) findPreference(getString(R.string.pref_key_reset_deleted)));
            if (preference4 != null) {
                preference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity_.this.resetDeletedFiles();
                        return true;
                    }

                });
            }
            // storagePathPreference is stored in a field and gets a click listener, not a change
            // listener; setStoragePath decides what happens next.
            Preference preference5 = storagePathPreference;
            if (preference5 != null) {
                preference5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity_.this.setStoragePath();
                        return true;
                    }

                });
            }
            // Each click listener returns true, marking the click as handled by this code.
            Preference preference6 = ((Preference) findPreference(getString(R.string.pref_key_sync_now_default)));
            if (preference6 != null) {
                preference6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity_.this.syncStoragePath();
                        return true;
                    }

                });
            }
            Preference preference7 = ((Preference) findPreference(getString(R.string.pref_key_backup_docs)));
            if (preference7 != null) {
                preference7.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity_.this.backupButton();
                        return true;
                    }

                });
            }
            Preference preference8 = ((Preference) findPreference(getString(R.string.pref_key_restore_docs)));
            if (preference8!= null) {
                preference8.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity_.this.restoreButton();
                        return true;
                    }

                });
            }
        }
        // initPrefs runs only after every listener is attached, so it sees fully wired
        // preferences.
        initPrefs();
    }

    /**
     * Both view fields are assigned before initViews is called, so initViews can use toolbar and
     * coordinatorLayout; either is null if the layout lacks that id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
        initViews();
    }

    /**
     * The superclass runs first, then the request code picks a handler: 1 goes to
     * onDriveSignInResult, 5 to onCreateBackupResult, 6 to onRestoreBackupResult. Any other code
     * reaches only the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                this.onDriveSignInResult(resultCode, data);
                break;
            case 5:
                this.onCreateBackupResult(resultCode, data);
                break;
            case 6:
                this.onRestoreBackupResult(resultCode, data);
                break;
        }
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Unchecked cast of the stored object; returns null when no bean was put for beanClass.
     */
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * Backs the HasViews lookups in onViewChanged with the activity's own findViewById.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The superclass call is not made here; it is deferred into a BackgroundExecutor.Task, so this
     * method returns once the task is handed to BackgroundExecutor.e. pdf and out are captured as
     * final for that later run.
     */
    @Override
    protected void createBackup(final ProgressDialogFragment pdf, final OutputStream out) {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.createBackup(pdf, out);
                } catch (Throwable e) {
                    // A Throwable from the superclass is not swallowed: it goes to the default
                    // uncaught-exception handler of the thread running the task. The same pattern
                    // is repeated in every Task wrapper below.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });

    }

    /**
     * The superclass call is wrapped in a Runnable and passed to a_2.d with an empty string and 0,
     * so it runs whenever a_2.d invokes the Runnable, not inline.
     */
    @Override
    protected void dismissProgressDialog(final ProgressDialogFragment pdf, final boolean showToast, final String text) {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.dismissProgressDialog(pdf, showToast, text);
            }

        }, 0);
    }
    /**
     * Builder whose starting context comes either from the given Context or from a fragment's
     * getActivity(); for fragments, getActivity() must be non-null when the builder is
     * constructed.
     */
    public static class IntentBuilder_
        extends org.androidannotations.api.builder.a_2<SettingsActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor was used; both
         * stay null for the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, then platform fragment, then the context, so the result
         * goes to the fragment that asked for it. Only the platform fragment and Activity branches
         * pass lastOptions along.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive results, so the last branch starts the
                    // activity without requestCode.
                    if (context instanceof Activity) {
                        b_2.k(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Like the other Runnable wrappers, this defers the superclass callback through a_2.d instead
     * of calling it directly.
     */
    @Override
    public void deleteDeletedFinished() {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.deleteDeletedFinished();
            }

        }, 0);
    }

    @Override
    protected void errorOnBackup() {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.errorOnBackup();
            }

        }, 0);
    }

    @Override
    protected void errorOnCopy() {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.errorOnCopy();
            }

        }, 0);
    }

    /**
     * The file move and the optional copy run inside a background task. moveStorageFolderFinished
     * is the Runnable-wrapped counterpart for reporting the outcome through progress.
     */
    @Override
    public void moveStorageFolder(final File newPath, final ProgressDialog progress, final boolean copyFiles) {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.moveStorageFolder(newPath, progress, copyFiles);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * pathToDelete and errorOccured are captured unchanged for the deferred superclass call.
     */
    @Override
    public void moveStorageFolderFinished(final ProgressDialog progress, final String pathToDelete, final boolean errorOccured) {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.moveStorageFolderFinished(progress, pathToDelete, errorOccured);
            }

        }, 0);
    }

    /**
     * pd is handed through to the superclass inside the task; this wrapper does not show or
     * dismiss it.
     */
    @Override
    public void backgroundSyncStorage(final ProgressDialog pd) {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.backgroundSyncStorage(pd);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Each call queues a new task; nothing here prevents two syncs from being queued at once.
     */
    @Override
    public void syncDriveNowAsync() {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.syncDriveNowAsync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Although the name says blocking, the caller is not blocked: the superclass connect runs
     * inside the queued task.
     */
    @Override
    public void blockingConnect() {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.blockingConnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * showMessage is captured for the superclass; deleteDeletedFinished is the Runnable-wrapped
     * completion counterpart.
     */
    @Override
    public void asyncDeleteDeleted(final boolean showMessage) {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.asyncDeleteDeleted(showMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Package-private override, so only code in this package can request the summary reset.
     */
    @Override
    void resetStoragePathSummary() {
        org.androidannotations.api.a_2.d("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_.super.resetStoragePathSummary();
            }

        }, 0);
    }

    /**
     * The input stream is read inside the task; restore errors reach the default
     * uncaught-exception handler rather than the caller.
     */
    @Override
    protected void restoreBackup(final ProgressDialogFragment pdf, final InputStream in) {
        BackgroundExecutor.e(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.restoreBackup(pdf, in);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
