package app.ui.base3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.marker.Marker;
import app.player.AudioPlayer;
import app.ui.base.BaseActivity;
import app.image.circle.AppState;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

/**
 * Base fragment pattern that handles initialization of data
 * context access and view creation.
 *
 * <p> Use abstract methods to initialize data and create views before calling
 * onViewCreated() on its derived class, thus this fragment base class
 * handle all fragment basic life cycle steps.
 */
public abstract class BaseFragment extends Fragment implements Marker{

    public Context attachedContext;
    public View contentView, snackBarLayout;
    public String pageTag;
    public BaseActivity host;
    public AppSnackBar snackBar, secondSnackBar;
    public AudioPlayer manager;


    public void showSnackBar(AppSnackBar.Type type, String message) {
        snackBar = AppUtils.updateSnackBar(getActivity(), snackBar, getHostActivity().getSnackBarLayout(), type, message);
    }



    /**
     * Retrive the attached context
     */
    public Context getAttachedContext() {
        return this.attachedContext;
    }

    /**
     * This will return the preloaded unique (hopefully)tag  for this page
     * and creates it if it is not set yet.
     */
    public String getPageTag() {
        // Creates the tag lazily when it is null or empty. onAttach already sets it, so this
        // mainly covers calls made before attach.
        if (TextUtils.isEmpty(pageTag)) pageTag = createPageTag();
        return pageTag;
    }

    public AudioPlayer getManager() {
        // Lazily caches the shared AudioPlayer instance; onCreate also assigns it.
        if (manager == null) manager = AudioPlayer.getInstance();
        return manager;
    }

    /**
     * Safely return this fragment Activity as behavioural Activity
     */
    public BaseActivity getHostActivity() {
        // The host is cached after the first cast. Before attach, getActivity() returns null, so
        // host stays null and the cast is retried on the next call. A non-BaseActivity host is
        // reported and also leaves host null.
        if (this.host == null) {
            try {
                this.host = ((BaseActivity) getActivity());
            } catch (ClassCastException e) {
                getPageTag();
                e.getMessage();
                AppState.report();
            }
        }

        return this.host;
    }

    public final void findSnackBarLayout() {
        try {
            // Searches from the root view, so a snackbar layout outside this fragment's own view
            // is found. If the lookup throws, for example because contentView is null, it falls
            // back to the host's layout.
            snackBarLayout = contentView.getRootView().findViewById(R.id.snackBar_layout);
        } catch (Exception ex) {
            ex.getMessage();
            AppState.report();
            snackBarLayout = getHostActivity().getSnackBarLayout();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The tag is set before any subclass code runs, so getPageTag() never needs to create it
        // after attach.
        this.pageTag = createPageTag();
        this.attachedContext = context;

        // The host must be a BaseActivity. Any other activity makes attach fail with
        // IllegalFragmentBindingException.
        try {
            this.host = ((BaseActivity) getActivity());
        } catch (ClassCastException e) {
            getPageTag();
            e.getMessage();
            AppState.report();
            throw new IllegalFragmentBindingException("Must be using inBaseActivity and implemented SuperCallback");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initArguments runs before initData, so data setup can rely on values read from the
        // arguments.
        manager = AudioPlayer.getInstance();

        initArguments(getArguments());
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView outlives view recreation. The layout is inflated and bindViews runs only
        // once per fragment instance, and later calls return the same view.
        if (contentView == null) {
            //set the content view
            contentView = inflater.inflate(getLayoutId(), container, false);

            //bind views with the acquired view
            bindViews(this.contentView);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // Unlike bindViews, initView runs on every onViewCreated, including when a kept
        // contentView is reused.
        super.onViewCreated(contentView, savedInstanceState);

        //initialize the view
        initView(contentView);
    }

    /**
     * Uses a separate snackbar from showSnackBar. The layout is resolved once: first in this
     * fragment's view, then from the root view, then from the host.
     */
    public void showSecondSnackBar(AppSnackBar.Type type, String message) {
        FragmentActivity activity = getActivity();
        AppSnackBar snackBar = this.secondSnackBar;

        if (snackBarLayout == null) {
            try {
                this.snackBarLayout = contentView.findViewById(R.id.snackBar_layout);
                if (snackBarLayout == null) {
                    findSnackBarLayout();
                }

            } catch (Exception ex) {
                findSnackBarLayout();
                ex.getMessage();
                AppState.report();
            }
        }

        this.secondSnackBar = AppUtils.updateSnackBar(activity, snackBar, snackBarLayout, type, message);
    }

    /**
     * Initialize arguments
     * @param arguments arguments passed to this fragment
     */
    protected abstract void initArguments(Bundle arguments);

    /**
     * Initialize views
     *
     * @param rootView view through which fragment class can initialize views
     */
    protected abstract void initView(View rootView);

    /**
     * Bind views
     *
     * @param rootView view through which fragment class can bind views
     */
    protected abstract void bindViews(View rootView);

    /**
     * Initialize data
     */
    protected abstract void initData();

    /**
     * Return Layout id for generating content view
     */
    protected abstract int getLayoutId();


    /**
     * Returns the uniquely identified TAG for current page
     */
    protected abstract String createPageTag();

    /**
     * binding communicator
     * for fragments during recyclerview's  or list-view's onBind() callback
     **/
    public interface ItemBinder<T extends BaseFragment, D> {
        /**
         * Callback issued to requested views for data binding.
         *
         * @param baseFragment Bound target associated with the bindTarget,
         *                     recommended to use as weak reference
         */
        void bindTarget(T baseFragment, Class clazz, D data);




        /**
         * Callback issued to binding target with data indexed with dataIndex value for
         * updating its view
         *
         * @param target       Bound target which should be updated with dat 0 at dataIndex
         * @param data         The data provider
         * @param dataIndex    index value of the data
         */
        void bindView(T target, View rootView, D data, int dataIndex);


    }
}
