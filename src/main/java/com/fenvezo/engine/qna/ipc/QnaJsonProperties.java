/*
 * Defines the JSON key strings and command names shared by QnaController and its clients. PREFIX
 * is joined to each command name, so the names become "QueryRelevanceSingle" and
 * "QueryRelevanceMultiple".
 */
package com.fenvezo.engine.qna.ipc;

public final class QnaJsonProperties {

    public final static class Query {

        public final static String PREFIX = "Query";

        /**
         * Keys for the single-expression command, whose request and reply sit at the top level of
         * the JSON body.
         */
        public static final class RelevanceSingle {
            public final static String CommandName = PREFIX + "RelevanceSingle";
            public final static String ExtraRelevance = "Relevance";
            public final static String Result = "Result";
            public final static String EvaluationTime = "EvaluationTime";
            public final static String Error = "Error";
        }

        /**
         * Keys for the batch command. The Query* keys name fields inside each array element, while
         * ExtraQueries and Results name the top-level arrays.
         */
        public static final class RelevanceMultiple {
            public final static String CommandName = PREFIX + "RelevanceMultiple";
            public final static String ExtraQueries = "Queries";
            public final static String Results = "Results";

            public final static String QueryError = "Error";
            public final static String QueryId = "Id";
            public final static String QueryRelevance = "Relevance";
            public final static String QueryEvaluationTime = "EvaluationTime";
            public final static String QueryResult = "Result";
            /**
             * Has the same string as QueryEvaluationTime, so both resolve to the key
             * "EvaluationTime".
             */
            public final static String OverallEvaluationTime = "EvaluationTime";
        }

    }

}
