package com.miviren.feedback;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ReportSender {
    private final String buildUrl() {
        return String.format(
                Integer.parseInt("0") != 0 ? "ns|yy1#\"}{qeg`:0e8{vthysjl" : StringDecoder.decode("ns|yy1#\"}{qeg`:0e8{vthysjl", 6),
                Labels.labels[Integer.parseInt("0") != 0 ? 1 : 0]
        );
    }

    private final RequestBody buildRequestBody(boolean timeout) {
        try {
            final JSONObject report = (Integer.parseInt("0") != 0 ? null : new JSONObject())
                    .put(
                            StringDecoder2.decode(Integer.parseInt("0") != 0 ? 1 : 134, "g`zloo"),
                            timeout
                    )
                    .put(
                            StringDecoder2.decode(57 * 37, "~w{"),
                            DeviceInfo.getDeviceModel()
                    )
                    .put(
                            StringDecoder2.decode(3 * 43, "tkg"),
                            DeviceInfo.getFingerprint()
                    )
                    .put(
                            StringDecoder2.decode(264 / 83, "btuHfel"),
                            DeviceInfo.getAppLabel()
                    )
                    .put(
                            StringDecoder2.decode(688 / 196, "shdrag{g"),
                            DeviceInfo.getSystemVersionName()
                    )
                    .put(
                            StringDecoder.decode("i\u007fwK{mshmm", 27 - 1),
                            StringDecoder2.decode(603 / 98, "7)8")
                    );
            Logger.log(ReportSender.class.getSimpleName(),
                    new StringBuilder()
                            .append(StringDecoder2.decode(3, "Iwjh=("))
                            .append(report)
                            .toString());
            return RequestBody.create(
                    MediaType.parse(Integer.parseInt("0") != 0 ? "dvwd`ijxdaa?{a|z" : StringDecoder.decode("dvwd`ijxdaa?{a|z", 334 / 61)),
                    report.toString()
            );
        } catch (JSONException error) {
            Logger.logError(Integer.parseInt("0") != 0 ? null : ReportSender.class.getSimpleName(),
                    Integer.parseInt("0") != 0 ? null : StringDecoder.decode("@faeoo,ya/scwr`p6]KVT", 1164 / 187),
                    error);
        }

        return null;
    }

    final void send(final boolean timeout) {
        final RequestBody requestBody = buildRequestBody(timeout);
        if (requestBody == null) {
            return;
        }
        final Call call = (Integer.parseInt("0") != 0 ? null : new OkHttpClient.Builder()
                .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
                .build())
                .newCall((Integer.parseInt("0") != 0 ? null : new Request.Builder())
                        .url(buildUrl())
                        .post(requestBody)
                        .build());

        if (Integer.parseInt("0") == 0) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException error) {
                    Logger.logError(Integer.parseInt("0") != 0 ? null : ReportSender.class.getSimpleName(),
                            Integer.parseInt("0") != 0 ? null : StringDecoder2.decode(Integer.parseInt("0") != 0 ? 1 : 3245, "Kof|tv3`z6ywms}e"),
                            error);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.log(
                            Integer.parseInt("0") != 0 ? null : ReportSender.class.getSimpleName(),
                            (Integer.parseInt("0") != 0 ? null : new StringBuilder())
                                    .append(
                                            Integer.parseInt("0") != 0 ? null : StringDecoder2.decode(217, "\u000b?(,20,%{b"))
                                    .append(
                                            response.message()
                                    )
                                    .append(
                                            Integer.parseInt("0") != 0 ? null : StringDecoder2.decode(4, "*%Ehfzoex-ifft|)4"))
                                    .append(
                                            timeout
                                    )
                                    .toString()
                    );
                    // Frees the body and gives the connection back to the pool.
                    response.close();
                }
            });
        }
    }
}
