/*
 * Turns a question's decrypted JSON content into HTML for display and into a short title line.
 * parseQuestionJson and parsePracticesJson parse the content again on every call. The build
 * methods then use the top-level object, or for the multi-part types OPL and QAL the sub-question
 * at subQuestionIndex, and read its key and HTML fields. buildQuestionHtml links to per-section
 * PNG images under a path derived from encriptKey, while buildPracticesHtml embeds the stored HTML
 * fields directly after the title from buildPracticesTitle. Option sections are written for OPS
 * and OPL, only the explanation for QAS and QAL, and isEmptyElement decides which optional fields
 * appear.
 */
package com.valleto.classes.valleto.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.model.v2.V2Practices;

public class QuestionHtmlUtils {


    /**
     * The key must be present and hold a primitive, or get returns null and the call throws. Every
     * newline character is removed and the ends are trimmed, so "\n<p>x</p>\n " becomes
     * "<p>x</p>". Carriage returns inside the text are kept.
     */
    private static String getCleanedString(JsonObject jsonObject,String key){
        String imageQuestionHtml = jsonObject.get(key).getAsString();
        imageQuestionHtml = imageQuestionHtml.replaceAll("\\n","");
        imageQuestionHtml = imageQuestionHtml.trim();
        return imageQuestionHtml;
    }


    /**
     * 以图片形式生成题目的html。
     */

    public static final String buildQuestionHtml(final Question question,
                                                 final int subQuestionIndex){
        // The type picks the layout; any type other than OPS, OPL, QAS and QAL yields only the
        // heading and the question image.
        String questionType=  question.getQuestionType();

        JsonObject jsonObject = parseQuestionJson(question);
        // The top-level encriptKey is read before the type is checked, so it must exist even for
        // OPL and QAL, whose sub-question key replaces it.
        String encriptKey = jsonObject.get("encriptKey").getAsString();
        // For multi-part types the sub-question replaces the whole object, so the later field
        // checks and the image key all come from it. An index outside the array makes
        // JsonArray.get throw IndexOutOfBoundsException.
        if("OPL".equals(questionType) || "QAL".equals(questionType)){
            JsonArray subQuestions = jsonObject.getAsJsonArray("subQuestions");
            JsonElement subQuestionElement = subQuestions.get(subQuestionIndex);
            JsonObject subQuestionJsonObject = subQuestionElement.getAsJsonObject();
            jsonObject = subQuestionJsonObject;

            encriptKey = subQuestionJsonObject.get("encriptKey").getAsString();
        }

        // Images are grouped in a directory named after the key's first two characters, and each
        // section appends its own suffix. For example, the key "ab123" gives
        // .../questions/ab/ab123.question.png. A key shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String imgUrl = "https://class.valleto.com/img/questions/"+
                encriptKey.substring(0,2)+"/"+
                encriptKey;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><i><b>问题如下图：</b></i></div> ");
        // max-width:100% with height:auto shrinks wide images to the view width and keeps their
        // aspect ratio.
        stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><img " +
                "style=\"max-width:100%;height:auto;\""+
                " src=\"").append(imgUrl).append(".question.png\"></div>");

        // Options A, B and C are always emitted. The images for option 0, D and the explanation
        // are emitted only when their HTML field is non-empty. For OPL these checks read the
        // chosen sub-question, as does the key.
        if("OPS".equals(questionType) || "OPL".equals(questionType)){
            stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><i><b>选项：</b></i><br></div>");

            // The option 0 image has no letter label, unlike A to D.
            if(!isEmptyElement(jsonObject.get("imageOption0Html"))){
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><span><img " +
                        "style=\"max-width:100%;height:auto;\""+
                        " src=\"").append(imgUrl).append(".option0.png\"></span></div>");
            }

            stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><span>A. <img " +
                    "style=\"max-width:100%;height:auto;\""+
                    " src=\"").append(imgUrl).append(".optiona.png\"></span></div>");

            stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><span>B. <img " +
                    "style=\"max-width:100%;height:auto;\""+
                    " src=\"").append(imgUrl).append(".optionb.png\"></span></div>");

            stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><span>C. <img " +
                    "style=\"max-width:100%;height:auto;\""+
                    " src=\"").append(imgUrl).append(".optionc.png\"></span></div>");

            if(!isEmptyElement(jsonObject.get("imageOptiondHtml"))){
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><span>D. <img " +
                        "style=\"max-width:100%;height:auto;\""+
                        " src=\"").append(imgUrl).append(".optiond.png\"></span></div>");
            }

            if(!isEmptyElement(jsonObject.get("imageExplainHtml"))){
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><i><b>解释：</b></i></div>");
                // The explanation block ends with two line breaks, which leaves space below the
                // last image.
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><img " +
                        "style=\"max-width:100%;height:auto;\""+
                        " src=\"").append(imgUrl).append(".explain.png\"></div><br><br>");
            }

        }else if("QAS".equals(questionType) || "QAL".equals(questionType)){

            //解释。
            if(!isEmptyElement(jsonObject.get("imageExplainHtml"))){
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><i><b>解释：</b></i></div>");
                stringBuilder.append("<div style=\"margin-top:10px;margin-bottom:10px\"><img " +
                        "style=\"max-width:100%;height:auto;\""+
                        " src=\"").append(imgUrl).append(".explain.png\"></div><br><br>");
            }

        }

        return stringBuilder.toString();

    }

    /**
     * 获取题目html的字符串
     */
    public static final String buildPracticesHtml(final V2Practices v2Practices,
                                                  final int subQuestionIndex){
        //问题类型。
        String questionType = v2Practices.getQuestionType();
        JsonObject jsonObject = parsePracticesJson(v2Practices);

        // As in buildQuestionHtml, the top-level encriptKey must exist even when a sub-question
        // key replaces it.
        String encriptKey = jsonObject.get("encriptKey").getAsString();
        if("OPL".equals(questionType) || "QAL".equals(questionType)){
            JsonArray subQuestions = jsonObject.getAsJsonArray("subQuestions");
            // An out-of-range subQuestionIndex throws here.
            JsonElement subQuestionElement = subQuestions.get(subQuestionIndex);
            JsonObject subQuestionJsonObject = subQuestionElement.getAsJsonObject();
            jsonObject = subQuestionJsonObject;

            encriptKey = subQuestionJsonObject.get("encriptKey").getAsString();
        }

        String imgUrl = "https://class.valleto.com/img/questions/"+
                encriptKey.substring(0,2)+"/"+
                encriptKey;

        // buildPracticesTitle parses the content a second time and picks the same object by the
        // same type rule.
        String questionIndexInfo = buildPracticesTitle(v2Practices,subQuestionIndex);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<p>").append(questionIndexInfo).append("</p>");
        // This div wraps the whole body and is closed after the type-specific sections.
        stringBuilder.append("<div ignore-attr='true'><p><i><b>问题如下：</b></i></p> ");
        // imageQuestionHtml is not checked with isEmptyElement, so a missing or JSON-null value
        // throws instead of being skipped.
        stringBuilder.append(getCleanedString(jsonObject,"imageQuestionHtml"));

        if("OPS".equals(questionType) || "OPL".equals(questionType)) {
            stringBuilder.append("<p><i><b>选项：</b></i></p>");
            // Option 0 has no letter and is followed by a line break rather than wrapped in a
            // paragraph.
            if (!isEmptyElement(jsonObject.get("imageOption0Html"))) {
                stringBuilder.append(getCleanedString(jsonObject, "imageOption0Html"));
                stringBuilder.append("</br>");
            }

            if (!isEmptyElement(jsonObject.get("imageOptionaHtml"))) {
                String aStr = getCleanedString(jsonObject, "imageOptionaHtml");
                // If the option HTML already contains a paragraph tag, the letter gets its own
                // paragraph so no paragraph is nested in another. Otherwise the letter and text
                // share one: "x+1" gives "<p>A.x+1</p>". Only the exact "<p>" and "<P>" match, so
                // "<p class='a'>" takes the shared-paragraph branch.
                if(aStr.indexOf("<p>")!=-1 || aStr.indexOf("<P>")!=-1){
                    stringBuilder.append("<p>A.</p>");
                    stringBuilder.append(aStr);
                    stringBuilder.append("");
                }else {
                    stringBuilder.append("<p>A.").append(aStr).append("</p>");
                }
            }

            if (!isEmptyElement(jsonObject.get("imageOptionbHtml"))) {
                String bStr = getCleanedString(jsonObject, "imageOptionbHtml");
                // B follows the same paragraph rule as A.
                if(bStr.indexOf("<p>")!=-1 || bStr.indexOf("<P>")!=-1){
                    stringBuilder.append("<p>B.</p>");
                    stringBuilder.append(bStr);
                    stringBuilder.append("");
                }else {
                    stringBuilder.append("<p>B.").append(bStr).append("</p>");
                }
            }

            if (!isEmptyElement(jsonObject.get("imageOptioncHtml"))) {
                String cStr = getCleanedString(jsonObject, "imageOptioncHtml");
                // C follows the same paragraph rule as A.
                if(cStr.indexOf("<p>")!=-1 || cStr.indexOf("<P>")!=-1){
                    stringBuilder.append("<p>C.</p>");
                    stringBuilder.append(cStr);
                    stringBuilder.append("");
                }else {
                    stringBuilder.append("<p>C.").append(cStr).append("</p>");
                }
            }

            if (!isEmptyElement(jsonObject.get("imageOptiondHtml"))) {
                String dStr = getCleanedString(jsonObject,"imageOptiondHtml");
                // D follows the same paragraph rule as A.
                if(dStr.indexOf("<p>")!=-1 || dStr.indexOf("<P>")!=-1){
                    stringBuilder.append("<p>D.</p>");
                    stringBuilder.append(dStr);
                    stringBuilder.append("");
                }else {
                    stringBuilder.append("<p>D.").append(dStr).append("</p>");
                }
            }

            if (!isEmptyElement(jsonObject.get("imageExplainHtml"))) {
                stringBuilder.append("<p><i><b>解释：</b></i></p>");
                stringBuilder.append(getCleanedString(jsonObject, "imageExplainHtml"));
            }

        }else if("QAS".equals(questionType) || "QAL".equals(questionType)){

            // 解释
            if (!isEmptyElement(jsonObject.get("imageExplainHtml"))) {
                stringBuilder.append("<p><i><b>解释：</b></i></p>");
                stringBuilder.append(getCleanedString(jsonObject, "imageExplainHtml"));
            }

        }

        // Closes the div opened before the question HTML.
        stringBuilder.append("</div>");

        return stringBuilder.toString();

    }

    private static JsonObject parseQuestionJson(final Question question){
        // A malformed string makes JsonParser.parse throw JsonSyntaxException. Valid JSON that is
        // not an object makes getAsJsonObject throw IllegalStateException.
        final String decryptContent = question.getDecryptContent();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(decryptContent);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        return jsonObject;
    }

    private static JsonObject parsePracticesJson(final V2Practices v2Practices){
        // Same parsing and failure cases as parseQuestionJson, for a V2Practices item.
        final String decryptContent = v2Practices.getDecryptContent();
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(decryptContent);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        return jsonObject;
    }



    /**
     * 获取题目标题行文案
     * 小题示例：问一道题：NO.PZ2017121801000007 第1小题 [ FRM ]
     */
    public static final String buildQuestionTitle(final Question question,
                                                  final String chapter,
                                                  final int subQuestionIndex){

        String questionType=  question.getQuestionType();

        JsonObject jsonObject = parseQuestionJson(question);
        // The top-level key is read for every type, so it must exist even when a sub-question's
        // key is used instead.
        String tiMuKey = jsonObject.get("key").getAsString();

        String question_name;
        // Only OPS and QAS use the top-level key. Every other type, unknown ones included, reads
        // subQuestions and throws if that array is absent.
        if("OPS".equals(questionType) || "QAS".equals(questionType)){
            question_name = String.format("问一道题：NO.PZ%1$s [ %2$s ]",
                    tiMuKey, chapter);
        }else{
            JsonArray subQuestions = jsonObject.getAsJsonArray("subQuestions");
            JsonElement subQuestionElement = subQuestions.get(subQuestionIndex);
            JsonObject subQuestionJsonObject = subQuestionElement.getAsJsonObject();
            String keyInSubQuestion = subQuestionJsonObject.get("key").getAsString();
            // The index is shown 1-based, so index 0 appears as 第1小题.
            question_name = String.format("问一道题：NO.PZ%1$s 第%2$s小题 [ %3$s ]",
                    keyInSubQuestion,
                    subQuestionIndex+1,//第几道小题。
                    chapter);

        }

        return  question_name;

    }

    public static final String buildPracticesTitle(final V2Practices v2Practices, int subQuestionIndex){

        //问题类型。
        String questionType = v2Practices.getQuestionType();
        JsonObject jsonObject = parsePracticesJson(v2Practices);

        // As in buildQuestionTitle, the top-level key must exist for every type.
        String keyInQuestion = jsonObject.get("key").getAsString();
        String question_name;
        if("OPS".equals(questionType) || "QAS".equals(questionType)){
            question_name = String.format("NO.PZ%1$s",
                    keyInQuestion);
        }else{
            JsonArray subQuestions = jsonObject.getAsJsonArray("subQuestions");
            JsonElement subQuestionElement = subQuestions.get(subQuestionIndex);
            JsonObject subQuestionJsonObject = subQuestionElement.getAsJsonObject();
            String keyInSubQuestion = subQuestionJsonObject.get("key").getAsString();
            // The result is "NO.PZ" followed by the sub-question's key; for example, key "123"
            // gives "NO.PZ123".
            question_name = String.format("NO.PZ%1$s",
                    keyInSubQuestion, subQuestionIndex+1);

        }

        return  question_name;

    }


    /**
     * A field counts as empty when it is absent, JSON null, or an empty string. A JsonPrimitive
     * string prints with its quotes, so "" prints as "\"\"" and matches the last check. A string
     * holding only spaces prints as "\"  \"" and is not treated as empty.
     */
    private static boolean isEmptyElement(JsonElement element){
        if(element == null){
            return true;
        }
        if(element.equals(JsonNull.INSTANCE)){
            return true;
        }

        if("null".equals(element.toString())){
            return true;
        }

        if("".equals(element.toString().trim())){
            return true;
        }

        if("\"\"".equals(element.toString().trim())){
            return true;
        }

        return false;
    }

    public static final String buildPlaceholder(final V2Practices v2Practices, final String chapter, final int subQuestionIndex){

        String finalResultStr = "";

        return finalResultStr;
    }
}
