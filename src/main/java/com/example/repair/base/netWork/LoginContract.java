package com.example.repair.base.netWork;

public interface LoginContract {

    interface IView {
        /**
         * The parsed reply of a request, on the main thread.
         */
        void success(Object response);

        void fail(String message);
    }
}
