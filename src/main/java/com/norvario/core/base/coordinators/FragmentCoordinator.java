package com.norvario.core.base.coordinators;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * This class manages any fragment activities that are handled through this class. Anytime a fragment
 * needs to be added to the stack or removed from it should be done through this class. You must
 * call add fragment listeners through its methods to allow them to listen for fragment changes.
 */
public class FragmentCoordinator extends Coordinator {

    /** This is the singleton instance of this object. */
    private static FragmentCoordinator instance;

    /** This is the Queue containing Delegates listening for fragments to be popped off the stack. */
    private Queue<Delegate> listeners = new ConcurrentLinkedDeque<>();

    /** This is the Delegate reference to fire once on the next pop of the stack. */
    public Delegate onFragmentPopped = null;

    /** This keeps track of the fragments used in the app. */
    private Map<String, Fragment> fragments = new HashMap<>();

    /** This keeps track of the stack of fragments loaded into the activity. */
    private Stack<Fragment> fragStack = new Stack<>();

    /** This keeps track of what specific fragment a delegate belongs to. */
    private HashMap<Delegate, BaseFragment> listenerMap = new HashMap<>();

    /** This is the FragmentManager the Activity is using for it's fragments. */
    private FragmentManager fragmentManager;

    /**
     * Creates an instance of this class.
     *
     * @param activity The activity that created this coordinator.
     */
    public FragmentCoordinator(@NonNull CoordinatorActivity activity) {
        super(activity);
        // Each new coordinator overwrites the static instance, so getInstance() returns the one
        // constructed most recently.
        instance = this;
        fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Get a reference to the current singleton instance.
     *
     * @return A singleton instance of this class.
     */
    @SuppressWarnings("unused")
    public static FragmentCoordinator getInstance() {
        return instance;
    }

    /**
     * Creates and inserts a new fragment into the back stack.
     *
     * @param fragment The fragment to be created.
     * @param add The fragment will be added instead if this is true. Otherwise it will be replaced.
     */
    public void newFragment(Fragment fragment, boolean add) {
        // In-flight network work and loading state for the current screen are cleared before it is
        // replaced.
        mAct.hideCacheMessage();

        mAct.stopLoading();
        mAct.networkCoordinator.cancelThreads();

        // A BaseFragment whose hash is already tracked is not added again. The stack is popped
        // back down to it instead.
        if ((fragment instanceof BaseFragment) && (fragments.containsKey(((BaseFragment) fragment).hash))) {
            bringToFront((BaseFragment) fragment);
        } else {
            if (fragment instanceof BaseFragment)
                fragments.put(((BaseFragment) fragment).hash, fragment);

            // The very first fragment is added or replaced without animation, as `add` selects.
            // Every later fragment is always replaced with the slide and fade animations, and
            // `add` is ignored.
            if (fragmentManager.getFragments().size() == 0) {
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (add) {
                    // The hash doubles as the back stack entry name, so popBackStack(hash,
                    // POP_BACK_STACK_INCLUSIVE) can find it later. Other fragments get an empty
                    // name. commitAllowingStateLoss commits even after state is saved, at the cost
                    // of the transaction being lost if the activity is restored.
                    ft.add(R.id.fragment_layout, fragment).addToBackStack((fragment instanceof BaseFragment) ? ((BaseFragment) fragment).hash : "").commitAllowingStateLoss();
                } else {
                    ft.replace(R.id.fragment_layout, fragment).addToBackStack((fragment instanceof BaseFragment) ? ((BaseFragment) fragment).hash : "").commitAllowingStateLoss();
                }
            } else {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_right, R.anim.fade_out, R.anim.fade_in, R.anim.leave_right).replace(R.id.fragment_layout, fragment).addToBackStack((fragment instanceof BaseFragment) ? ((BaseFragment) fragment).hash : "").commitAllowingStateLoss();
            }

            // fragStack tracks the FragmentManager back stack. It is pushed only when a fragment
            // is actually added.
            fragStack.push(fragment);
        }

        if (fragStack.size() > 1) {
            mAct.showBackButton();
        }
    }

    /**
     * Creates and inserts a new fragment into the back stack.
     *
     * @param fragment The Fragment to be created.
     */
    public void newFragment(Fragment fragment) {
        newFragment(fragment, false);
    }

    /**
     * This function brings an earlier fragment that already exists back to the front. It
     * does this by popping off all the fragments in front of it.
     */
    private void bringToFront(BaseFragment baseFragment) {
        // Stops once the top fragment's hash matches, compared case-insensitively, or once the
        // FragmentManager back stack is empty. Each pop goes through popBackStack(), so popped
        // listeners fire.
        for (int i = fragStack.size(); i > 0 && fragmentManager.getBackStackEntryCount() != 0; i--) {
            if (fragStack.peek() instanceof BaseFragment) {
                BaseFragment tempFrag = (BaseFragment) fragStack.peek();

                if (tempFrag.hash != null && tempFrag.hash.equalsIgnoreCase(baseFragment.hash)) {
                    break;
                }
            }

            popBackStack();
        }
    }

    /**
     * This method should only be used if you don't need the OnFragmentPoppedListeners fired. This call
     * will clear the backstack up until the first fragment.
     */
    public void clearBackStack() {
        mAct.networkCoordinator.cancelThreads();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        while (fragStack.size() > 1) {
            Fragment removed = fragStack.pop();
            if (removed instanceof BaseFragment)
                fragments.remove(((BaseFragment) removed).hash);
        }
    }

    /**
     * Pops off the last fragment added to the backstack.
     *
     * @param baseFragment If the top fragment hash value of the back stack is equal to the fragment provided this pops it. If null just pop the current top.
     */
    public void popBackStack(final BaseFragment baseFragment) {
        // Fragment transactions and view changes must run on the main thread. From any other
        // thread the same steps are posted with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mAct.stopLoading();

            // The last remaining fragment is never popped. Popping with one or none left finishes
            // the activity instead.
            if (fragStack.size() > 1) {
                Fragment temp = fragStack.peek();
                // Pops when no fragment was given, or when the top is a BaseFragment whose hash
                // matches. Otherwise nothing is removed, but onFragmentPopped below still
                // runs.
                if (baseFragment == null || (temp instanceof BaseFragment && ((BaseFragment)temp).hash.equals(baseFragment.hash))) {
                    temp = fragStack.pop();

                    // A tracked fragment is popped by name, inclusively, which also drops any
                    // entries above that name. An untracked one pops just the top entry.
                    if (temp instanceof BaseFragment && fragments.containsKey(((BaseFragment) temp).hash)) {
                        fragments.remove(((BaseFragment) temp).hash);
                        fragmentManager.popBackStack(((BaseFragment) temp).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((BaseFragment) temp).onFragmentPopped();
                    } else {
                        fragmentManager.popBackStack();
                    }

                    // Delegates registered for the popped fragment run once and are dropped. Every
                    // queued delegate needs a listenerMap entry, or the lookup throws.
                    Queue<Delegate> temp2 = new ConcurrentLinkedDeque<>();
                    while (!listeners.isEmpty()) {
                        Delegate delegate = listeners.poll();
                        if (delegate != null && temp instanceof BaseFragment && listenerMap.get(delegate).hash.equals(((BaseFragment) temp).hash)) {
                            delegate.execute();
                        } else if (delegate != null){
                            temp2.offer(delegate);
                        }
                    }

                    // The rest are re-queued only after the queue is drained, so the loop never
                    // polls a delegate it just re-offered.
                    listeners.addAll(temp2);

                    mAct.networkCoordinator.cancelThreads();
                    mAct.hideCacheMessage();
                }
            } else {
                mAct.finish();
            }

            // This one-shot delegate is cleared after it runs. It runs even when nothing was
            // popped.
            if (onFragmentPopped != null) {
                onFragmentPopped.execute();
                onFragmentPopped = null;
            }

            // The back button is hidden once at most one fragment remains.
            if (fragStack.size() <= 1) {
                mAct.hideBackButton();
            }
        } else {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAct.stopLoading();

                    if (fragStack.size() > 1) {
                        Fragment temp = fragStack.peek();
                        if (baseFragment == null || (temp instanceof BaseFragment && ((BaseFragment)temp).hash.equals(baseFragment.hash))) {
                            temp = fragStack.pop();

                            if (temp instanceof BaseFragment && fragments.containsKey(((BaseFragment) temp).hash)) {
                                fragments.remove(((BaseFragment) temp).hash);
                                fragmentManager.popBackStack(((BaseFragment) temp).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((BaseFragment) temp).onFragmentPopped();
                            } else {
                                fragmentManager.popBackStack();
                            }

                            Queue<Delegate> temp2 = new ConcurrentLinkedDeque<>();
                            while (!listeners.isEmpty()) {
                                Delegate delegate = listeners.poll();
                                if (delegate != null && temp instanceof BaseFragment && listenerMap.get(delegate).hash.equals(((BaseFragment) temp).hash)) {
                                    delegate.execute();
                                } else if (delegate != null){
                                    temp2.offer(delegate);
                                }
                            }

                            listeners.addAll(temp2);

                            mAct.networkCoordinator.cancelThreads();
                            mAct.hideCacheMessage();
                        }
                    } else {
                        mAct.finish();
                    }

                    if (onFragmentPopped != null) {
                        onFragmentPopped.execute();
                        onFragmentPopped = null;
                    }

                    // The back button is hidden once at most one fragment remains.
                    if (fragStack.size() <= 1) {
                        mAct.hideBackButton();
                    }
                }
            });
        }
    }

    /**
     * Pops off the last fragment added to the backstack.
     */
    public void popBackStack() {
        popBackStack(null);
    }

    /**
     * Pulls the FragmentManager being used by this Activity for its fragments.
     *
     * @return The FragmentManager being used by this Activity.
     */
    @SuppressWarnings("unused")
    public FragmentManager getManager() {
        return fragmentManager;
    }


    /**
     * Used to pull the Stack holding the current fragments being used.
     *
     * @return The Stack being used by this Activity.
     */
    public Stack<Fragment> getFragStack() {
        // Returns the live stack, not a copy, so changes made by callers affect later pops.
        return fragStack;
    }

    /**
     * Removes an OnFragmentPoppedListener from our Queue if it is listening for events.
     *
     * @param delegate The Delegate to remove from the Queue.
     */
    public void removeOnFragmentPoppedListener(Delegate delegate) {
        // Removed from both the queue and the map so the two stay in step.
        listeners.remove(delegate);
        listenerMap.remove(delegate);
    }

    /**
     * Adds a Delegate as a listener for OnFragmentPopped events of the given fragment.
     *
     * @param delegate The Delegate to add to the Queue.
     * @param fragment The fragment whose pop the Delegate listens for.
     */
    public void addOnFragmentPoppedListener(Delegate delegate, BaseFragment fragment) {
        // Fires on the next pop of that fragment and is then dropped from the queue. The map entry
        // is what popBackStack uses to match it.
        listeners.offer(delegate);
        listenerMap.put(delegate, fragment);
    }
}
