package com.meldavo.nativenetworking.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * extrapolatePages must run before any lookup method, because until then the index maps are null.
 */
public class SurveyData {


    @Expose
    private List<SurveyPage> pages;

    @Expose
    private String title;

    private HashMap<Integer,String> pageIdToUUID; // like element 0 is uuid=123

    private HashMap<String,SurveyQuestion> questionUUIDToQuestion; // like uuid=123 is the actual question

    private HashMap<String,List<Integer>> uUIDToPageIds; // one question can have multiple pages (in case of matrix)

    private HashMap<String,String> rowUUIDToQuestionUUID; // rows are not indexed by default, so this is used specially for matrix question

    public SurveyData() {}

    public SurveyData(String title, List<SurveyPage> pages) {
        this.title = title;
        this.pages = pages;
    }


    public String getTitle() {
        return title;
    }

    /**
     * Counts screens, meaning one per plain question and one per matrix row, not SurveyPage
     * objects.
     */
    public int getPageCount() { return pageIdToUUID.size();}

    public String getQuestionOrRowUUIDFromPageId(int pageId) { return pageIdToUUID.get(pageId);}

    /**
     * Returns null when the page id maps to neither a question nor a matrix row.
     */
    public SurveyQuestion getQuestionOfScreenPageId(int pageId) {
        SurveyQuestion retVal=null;
        String questionUUID = pageIdToUUID.get(pageId);
        if (questionUUIDToQuestion.containsKey(questionUUID)){ // its a simple question
            retVal =  questionUUIDToQuestion.get(questionUUID);
        } else { // find it through row uuid
            if (rowUUIDToQuestionUUID.containsKey((questionUUID))) { //check if it is a row uuid
                retVal =  questionUUIDToQuestion.get(rowUUIDToQuestionUUID.get(questionUUID));
            }
        }
        return retVal;
    }

    /**
     * Builds a new screen on each call. The row is null for a plain question, and the result is
     * null for an unknown uuid.
     */
    public SurveyScreen getScreenForUUID(String uuid) {
        SurveyScreen retVal = null;
        if (questionUUIDToQuestion.containsKey(uuid)){ // its a simple question
            retVal = new SurveyScreen(questionUUIDToQuestion.get(uuid),null);
        } else { // find it through row uuid
            if (rowUUIDToQuestionUUID.containsKey((uuid))) { //check if it is a row uuid
                SurveyQuestion q = questionUUIDToQuestion.get(rowUUIDToQuestionUUID.get(uuid));
                SurveyRow r = q.getRowByUUID(uuid);
                retVal = new SurveyScreen(q,r);
            }
        }
        return retVal;
    }

    public SurveyQuestion getQuestionByUUID(String uuid) {return questionUUIDToQuestion.get(uuid);}

    /**
     * Gives screens sequential ids across all pages, using the question name as its UUID. Example:
     * page 1 has q1 and matrix q2 with rows r1 and r2, page 2 has q3. That gives 0:q1, 1:r1, 2:r2,
     * 3:q3, and q2 maps to [1,2]. The maps are rebuilt from scratch on every call. With a
     * duplicate name, the later question wins.
     */
    public void extrapolatePages() {
        int pageIx = 0;

        pageIdToUUID = new HashMap<>();
        questionUUIDToQuestion = new HashMap<>();
        rowUUIDToQuestionUUID = new HashMap<>();
        uUIDToPageIds = new HashMap<>();

        List<Integer> list;

        for (SurveyPage p : pages
                ) {
            for (SurveyQuestion question : p.getElements()
                    ) {

                list = new ArrayList<>();
                uUIDToPageIds.put(question.getName(),list);
                question.indexRows();  // call this to initiate the row structures for rows


                if (question.isMatrix()) { // if matrix create separate entries for each of the row
                    for (SurveyRow row: question.getRows()
                         ) {
                        // A matrix row is keyed by its value, which acts as the row UUID.
                        pageIdToUUID.put(pageIx, row.getValue());
                        rowUUIDToQuestionUUID.put(row.getValue(),question.getName());
                        list.add(pageIx);
                        pageIx++;
                    }
                } else { // just enter the single question object
                    pageIdToUUID.put(pageIx, question.getName());
                    list.add(pageIx);
                    pageIx++;
                }


                // now get the associated question with question uuid
                questionUUIDToQuestion.put(question.getName(), question);
            }
        }
    }

    public List<SurveyPage> getPages() {
        return pages;
    }

    public List<Integer> getPagesOfQuestion(String questionUUID) {
        return uUIDToPageIds.get(questionUUID);
    }

    public HashMap<String,SurveyQuestion> getQuestionUUIDToQuestion() {
        return  questionUUIDToQuestion;
    }

    /**
     * Scans linearly and compares case-insensitively. Returns -1 for a null or unknown UUID.
     */
    public int getPageIdForQuestionOrRowUUID (String UUID) {
        if (UUID!=null) {
            Iterator it = pageIdToUUID.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                if (UUID.equalsIgnoreCase((String)pair.getValue())) {
                    return (int)pair.getKey();
                }
            }
        }
        return -1;
    }




}
