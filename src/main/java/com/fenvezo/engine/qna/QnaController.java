/*
 * Runs Qna relevance queries: it parses the JSON body, evaluates one expression or a list of them
 * through RelevanceBridge, and records each evaluation's wall-clock time. The results are built
 * into a response JSON object whose keys come from QnaJsonProperties. Each command type has its
 * own independent branch, and the two command names differ, so at most one branch runs. The
 * outcome is packed into a QnaResponse with code 1 or 2 and the caller's sequence id.
 */
package com.fenvezo.engine.qna;

import android.content.Context;

import com.fenvezo.engine.lib.QuickJson;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.qna.aidl.QnaResponse;
import com.fenvezo.engine.qna.ipc.QnaJsonProperties;
import com.fenvezo.engine.relevance.RelevanceBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QnaController {

    public static QnaResponse process(Context ctx, String messageType, long sequenceId, String jsonBody)
            throws JSONException {

        JavaLog.d("[QnaController] Processing command [%d] with type [%s] and JSON [%s]",
                sequenceId, messageType, jsonBody);
        // A malformed body makes this constructor throw JSONException, which leaves the method
        // before any response is built.
        JSONObject object = new JSONObject(jsonBody);
        JSONObject response = new JSONObject();
        // Becomes true as soon as one evaluation completes. For an unknown command, or when no
        // query has its required fields, it stays false, and the reply carries code 2 with the
        // body "{}".
        boolean result = false;

        // messageType must be non-null because equals is called on it. The single command expects
        // a "Relevance" string and answers with "Result" and "EvaluationTime".
        if (messageType.equals(QnaJsonProperties.Query.RelevanceSingle.CommandName)) {
            if (!object.has(QnaJsonProperties.Query.RelevanceSingle.ExtraRelevance)) {
                JavaLog.w("[QnaController] Query has no relevance");
            } else {
                String evalInput = object.getString(QnaJsonProperties.Query.RelevanceSingle.ExtraRelevance);
                long startTime = System.currentTimeMillis();
                String evalOutput = RelevanceBridge.evaluateRelevanceSafely(evalInput);
                // Elapsed milliseconds spent inside evaluateRelevanceSafely only, measured with
                // the system clock.
                long evalTime = System.currentTimeMillis() - startTime;
                JavaLog.d("[QnaController] Evaluating relevance [%s] resulted in [%s]",
                        evalInput, evalOutput);
                QuickJson.addObject(response, QnaJsonProperties.Query.RelevanceSingle.Result, evalOutput);
                QuickJson.addObject(response, QnaJsonProperties.Query.RelevanceSingle.EvaluationTime, evalTime);
                result = true;
            }
        }

        // The multiple command expects a "Queries" array whose elements each carry an "Id" and a
        // "Relevance".
        if (messageType.equals(QnaJsonProperties.Query.RelevanceMultiple.CommandName)) {
            if (!object.has(QnaJsonProperties.Query.RelevanceMultiple.ExtraQueries)) {
                JavaLog.w("[QnaController] Query has no queries array");
            } else {
                JSONArray queries = object.getJSONArray(QnaJsonProperties.Query.RelevanceMultiple.ExtraQueries);
                JSONArray responses = new JSONArray();

                // Each element must be a JSON object, or getJSONObject throws. For example,
                // [{Id:7,Relevance:"x"},{Relevance:"y"}] yields a single result entry for id 7 and
                // still returns code 1.
                for (int i = 0; i < queries.length(); i++) {
                    JSONObject query = queries.getJSONObject(i);
                    // Entries missing either field are logged and skipped rather than failing the
                    // whole batch, so their ids do not appear in Results.
                    if (!query.has(QnaJsonProperties.Query.RelevanceMultiple.QueryId)) {
                        JavaLog.w("[QnaController] Query has no ID");
                    } else if (!query.has(QnaJsonProperties.Query.RelevanceMultiple.QueryRelevance)) {
                        JavaLog.w("[QnaController] Query has no relevance expression");
                    } else {
                        long id = query.getLong(QnaJsonProperties.Query.RelevanceMultiple.QueryId);
                        String evalInput = query.getString(QnaJsonProperties.Query.RelevanceMultiple.QueryRelevance);
                        long startTime = System.currentTimeMillis();
                        String evalOutput = RelevanceBridge.evaluateRelevanceSafely(evalInput);
                        long evalTime = System.currentTimeMillis() - startTime;
                        JavaLog.d("[QnaController] Evaluating relevance [%s] resulted in [%s] and took [%d] ms",
                                evalInput, evalOutput, evalTime);
                        JSONObject reponseObject = new JSONObject();
                        QuickJson.addObject(reponseObject, QnaJsonProperties.Query.RelevanceMultiple.QueryId, id);
                        QuickJson.addObject(reponseObject, QnaJsonProperties.Query.RelevanceMultiple.QueryResult, evalOutput);
                        QuickJson.addObject(reponseObject, QnaJsonProperties.Query.RelevanceMultiple.QueryEvaluationTime, evalTime);
                        responses.put(reponseObject);
                        result = true;
                    }
                }

                // "Results" is added even when every query was skipped, giving an empty array
                // alongside code 2.
                QuickJson.addObject(response, QnaJsonProperties.Query.RelevanceMultiple.Results, responses);
            }
        }

        // 1 = success, 2 = error
        QnaResponse aidlResponse = new QnaResponse(result ? 1 : 2,
                sequenceId, response.toString());

        return aidlResponse;
    }

}
