/*
 * Builds one Volley-style request queue for the application on first use and submits requests to
 * it. getRequestQueue wires up a disk cache, a network layer and dispatcher threads that deliver
 * on the main thread. addRequest registers each request and routes it either to the network queue
 * or through the cache queue, parking any duplicates of a cacheable request already in flight.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class RequestQueueHolder {
    public static Context appContext;
    public static RequestQueueHolder instance;
    public RequestQueue requestQueue;

    public RequestQueueHolder(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // retained by this static field.
        appContext = context.getApplicationContext();
        this.requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            Context context = appContext;
            // With no application context, no queue can be built; the null returned here makes
            // addRequest return false.
            if (context == null) {
                return null;
            }
            Context applicationContext = context.getApplicationContext();
            File cacheDir = new File(applicationContext.getCacheDir(), "volley");
            int versionCode = 0;
            try {
                String packageName = applicationContext.getPackageName();
                versionCode = applicationContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            HurlStack httpStack = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                httpStack = new HurlStack(null, null);
            }
            BasicNetwork network = new BasicNetwork(httpStack, new ByteArrayPool(4096));
            // The disk cache is capped at 5242880 bytes (5 × 1024 × 1024), kept in a "volley"
            // folder under the app cache directory, and the network layer gets a 4096-byte pool.
            DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, 5242880);
            // ExecutorDelivery posts results through a Handler on the main looper, so listeners
            // run on the UI thread.
            RequestQueue queue = new RequestQueue(diskBasedCache, network, 4, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
            // Stop any running dispatchers, then start the cache dispatcher and the network dispatchers
            CacheDispatcher cacheDispatcher = queue.cacheDispatcher;
            // Any dispatcher already present is told to quit and is interrupted before new ones
            // start, so two sets of dispatchers never read the same queues.
            if (cacheDispatcher != null) {
                cacheDispatcher.quit = true;
                cacheDispatcher.interrupt();
            }
            for (NetworkDispatcher dispatcher : queue.dispatchers) {
                if (dispatcher != null) {
                    dispatcher.quit = true;
                    dispatcher.interrupt();
                }
            }
            (queue.cacheDispatcher = new CacheDispatcher(queue.cacheQueue, queue.networkQueue, queue.cache, queue.delivery)).start();
            // After the cache dispatcher starts, a fresh network dispatcher is created and started
            // for every slot of queue.dispatchers, each sharing the same network queue, cache and
            // delivery.
            for (int i = 0; i < queue.dispatchers.length; i++) {
                NetworkDispatcher dispatcher = new NetworkDispatcher(queue.networkQueue, queue.network, queue.cache, queue.delivery);
                queue.dispatchers[i] = dispatcher;
                dispatcher.start();
            }
            this.requestQueue = queue;
        }
        return this.requestQueue;
    }

    public <T> boolean addRequest(Request<T> request) {
        if (getRequestQueue() == null) {
            return false;
        }
        // Every request added here gets this retry policy, built from
        // NetworkConfig.DEFAULT_TIMEOUT and 0, replacing whatever policy it had before.
        request.retryPolicy = new DefaultRetryPolicy(NetworkConfig.DEFAULT_TIMEOUT, 0);
        RequestQueue queue = getRequestQueue();
        request.requestQueue = queue;
        synchronized (queue.currentRequests) {
            queue.currentRequests.add(request);
        }
        request.sequence = queue.sequenceGenerator.incrementAndGet();
        request.addMarker("add-to-queue");
        // Non-cacheable requests skip the cache and the duplicate tracking entirely.
        if (!request.shouldCache) {
            queue.networkQueue.add(request);
        } else {
            synchronized (queue.waitingRequests) {
                String cacheKey = request.cacheKey;
                // A present key means a request with this cacheKey is in flight. For two cacheable
                // requests with key K, the first stores K→null and goes to the cache queue; the
                // second finds K, gets a new list and waits in it.
                if (queue.waitingRequests.containsKey(cacheKey)) {
                    Queue waiting = queue.waitingRequests.get(cacheKey);
                    if (waiting == null) {
                        waiting = new LinkedList<>();
                    }
                    waiting.add(request);
                    queue.waitingRequests.put(cacheKey, waiting);
                    if (VolleyLog.DEBUG) {
                        VolleyLog.debug("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                    }
                } else {
                    queue.waitingRequests.put(cacheKey, null);
                    queue.cacheQueue.add(request);
                }
            }
        }
        return true;
    }
}
