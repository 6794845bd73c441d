package com.meltarel.milkrecordkeepingapp.listeners;

import com.meltarel.milkrecordkeepingapp.models.ErrorInfo;

/**
 * Answer of an asynchronous call: onSuccess with the result, or onError with what went wrong.
 * Written in Java so Kotlin listeners may take the result as nullable or non-null.
 */
public interface ResponseListener<T> {

    void onSuccess(T t);

    void onError(ErrorInfo errorInfo);
}
