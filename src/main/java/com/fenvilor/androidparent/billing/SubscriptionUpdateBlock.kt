/*
 * Packages a call to subscriptionUpdate as a suspend function value of a CoroutineScope, holding
 * its four arguments until invoke runs.
 */
package com.fenvilor.androidparent.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The block BillingFlowLauncher runs blocking: puts the old purchase's token for oldSku on builder,
 * or reports ITEM_NOT_OWNED. The continuation is unused.
 */
class SubscriptionUpdateBlock(
    private val oldSku: String,
    private val clientHolder: Ref.ObjectRef<BillingClient?>,
    private val errorListener: (Int) -> Unit,
    private val builder: BillingFlowParams.Builder,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored. clientHolder is a mutable Ref box, so the call reads whatever client
     * the box holds when invoke runs, not the one it held at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        subscriptionUpdate(oldSku, clientHolder, errorListener, builder)
}
