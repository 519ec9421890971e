/*
 * Holds one patient's record as a serializable set of plain fields, each with a getter and setter
 * that copy the value in or out unchanged. Every int field except height and weight starts at -1
 * rather than Java's 0. Times and the birthday are longs left at 0, and the remaining values are
 * Strings left null. Many int fields come in pairs such as cough and cough2, each member with its
 * own storage and accessors, and toString joins nearly all fields into one line.
 */
package com.prilerix.hxpczd.bean;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID. The computed id sorts fields by name, so
 * moving declarations around does not change it, but adding, dropping or retyping a field does.
 */
public class PatientInformationBean implements Serializable{

    private String diseaseName;
    /**
     * -1 is the value a new object holds, so it differs from a 0 a caller may store, and code can
     * tell a never-filled answer from a stored 0.
     */
    private int limited=-1;
    private int sneezing=-1;
    private String phone;
    /**
     * The 2-suffixed fields are independent of their unsuffixed partners: setting breath leaves
     * breath2 at -1 and the reverse, so each must be set on its own.
     */
    private int breath2=-1;
    private int runnynose2=-1;
    /**
     * picture1, picture2 and picture3 are three independent Strings, not a list, so a fourth
     * picture would need a new field, new accessors and a new toString entry.
     */
    private String picture1;
    /**
     * height starts at 0, not -1 like the int fields around it, so an unset height cannot be told
     * apart by value from a stored 0.
     */
    private int height;
    private int stuffynose=-1;
    /**
     * Time fields such as firstAsthmaTime, clinictime and confirmAsthmaTime are longs with no
     * initializer, so they read 0 until set; their unit is whatever the setter's caller passes.
     */
    private long firstAsthmaTime;
    private String picture3;
    private String picture2;
    private long clinictime;
    private int breath=-1;
    /**
     * relevantMedicalHistory_id, historySymptoms_id and existingSymptoms_id are kept as Strings
     * and stored without parsing or checks.
     */
    private String relevantMedicalHistory_id;
    private long confirmAsthmaTime;
    /**
     * idcard and gestationalage are kept as Strings, so no length, format or numeric check is
     * applied when they are set.
     */
    private String idcard;
    private String gestationalage;
    private int eczema=-1;
    private int eyeItching2=-1;
    private int cough=-1;
    /**
     * contactphone is a separate field from phone; setting one leaves the other unchanged.
     */
    private String contactphone;
    private int cough2=-1;
    private long confirmCoughTime;
    private int historyAllergicdisease=-1;
    private long birthday;
    private String sex;
    /**
     * weight, like height, starts at 0 rather than -1.
     */
    private int weight;
    private String pt_archives_id;
    private int runnynose=-1;
    private int breathing=-1;
    private int breathing2=-1;
    private int stuffynose2=-1;
    private String historySymptoms_id;
    private int eyeItching=-1;
    private int eczema2=-1;
    private int parentsSmoke=-1;

    /**
     * isSmoke is a String, not a boolean, and it is the one field toString leaves out.
     */
    private String isSmoke;
    public String getIsSmoke() {
        return isSmoke;
    }

    public void setIsSmoke(String isSmoke) {
        this.isSmoke = isSmoke;
    }

    /**
     * These accessors sit above the fields they use, since diarrhea, diagnosisType, nightDisease,
     * name and photo are declared further down. Java resolves fields anywhere in the class, so
     * this placement has no effect on behaviour.
     */
    public int getDiarrhea() {
        return diarrhea;
    }

    public void setDiarrhea(int diarrhea) {
        this.diarrhea = diarrhea;
    }

    public String getDiagnosisType() {
        return diagnosisType;
    }

    public void setDiagnosisType(String diagnosisType) {
        this.diagnosisType = diagnosisType;
    }

    public int getNightDisease() {
        return nightDisease;
    }

    public void setNightDisease(int nightDisease) {
        this.nightDisease = nightDisease;
    }

    private int allergicrhinitis=-1;
    /**
     * isHistoryAsthma is a String like isSmoke, so a yes-or-no check has to compare text with
     * equals rather than test a boolean.
     */
    private String isHistoryAsthma;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
    /**
     * limited2 pairs with limited and starts at -1 independently of it.
     */
    private int limited2=-1;
    private long firstCoughTime;
    private String otherMedicalhistory;
    private String historyFeeding;
    /**
     * cardnum is a String, so leading zeros and letters are kept exactly as set.
     */
    private String cardnum;
    private String existingSymptoms_id;
    private String clanname;
    /**
     * familyHistoryAsthma and the other history int fields start at -1 like the symptom fields.
     */
    private int familyHistoryAsthma=-1;
    private int sneezing2=-1;
    private int stuffy=-1;
    private int historyEczema=-1;
    private String relationship;
    private int tuberculosis=-1;
    private String clientuser_id;
    private int nightDisease2=-1;
    private String address;
    private int historyPretermbirth=-1;
    private int stuffy2=-1;
    private int diarrhea2=-1;
    /**
     * Unlike the paired symptom fields, bloody has no 2-suffixed partner.
     */
    private int bloody=-1;
    private int nasalItching2=-1;
    private int nasalItching=-1;
    private String photo;
    private int nightDisease=-1;
    private String name;
    private String diagnosisType;
    private int diarrhea=-1;

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    /**
     * Returns the raw field, so a caller gets -1 both for a field that was never set and after an
     * explicit setLimited(-1).
     */
    public int getLimited() {
        return limited;
    }

    /**
     * Stores any int, -1 included, with no range check, so setLimited(-1) puts the field back to
     * its starting value.
     */
    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getSneezing() {
        return sneezing;
    }

    public void setSneezing(int sneezing) {
        this.sneezing = sneezing;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getBreath2() {
        return breath2;
    }

    public void setBreath2(int breath2) {
        this.breath2 = breath2;
    }

    public int getRunnynose2() {
        return runnynose2;
    }

    public void setRunnynose2(int runnynose2) {
        this.runnynose2 = runnynose2;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStuffynose() {
        return stuffynose;
    }

    public void setStuffynose(int stuffynose) {
        this.stuffynose = stuffynose;
    }

    /**
     * Returns 0 until set, since the long field has no initializer.
     */
    public long getFirstAsthmaTime() {
        return firstAsthmaTime;
    }

    public void setFirstAsthmaTime(long firstAsthmaTime) {
        this.firstAsthmaTime = firstAsthmaTime;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public long getClinictime() {
        return clinictime;
    }

    public void setClinictime(long clinictime) {
        this.clinictime = clinictime;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public String getRelevantMedicalHistory_id() {
        return relevantMedicalHistory_id;
    }

    public void setRelevantMedicalHistory_id(String relevantMedicalHistory_id) {
        this.relevantMedicalHistory_id = relevantMedicalHistory_id;
    }

    public long getConfirmAsthmaTime() {
        return confirmAsthmaTime;
    }

    public void setConfirmAsthmaTime(long confirmAsthmaTime) {
        this.confirmAsthmaTime = confirmAsthmaTime;
    }

    /**
     * breathing2 pairs with breathing, not with breath2; breath and breathing are two distinct
     * pairs with their own fields.
     */
    public int getBreathing2() {
        return breathing2;
    }

    public void setBreathing2(int breathing2) {
        this.breathing2 = breathing2;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getGestationalage() {
        return gestationalage;
    }

    public void setGestationalage(String gestationalage) {
        this.gestationalage = gestationalage;
    }

    public int getEczema() {
        return eczema;
    }

    public void setEczema(int eczema) {
        this.eczema = eczema;
    }

    public int getEyeItching2() {
        return eyeItching2;
    }

    public void setEyeItching2(int eyeItching2) {
        this.eyeItching2 = eyeItching2;
    }

    public int getCough() {
        return cough;
    }

    public void setCough(int cough) {
        this.cough = cough;
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public int getCough2() {
        return cough2;
    }

    public void setCough2(int cough2) {
        this.cough2 = cough2;
    }

    public long getConfirmCoughTime() {
        return confirmCoughTime;
    }

    public void setConfirmCoughTime(long confirmCoughTime) {
        this.confirmCoughTime = confirmCoughTime;
    }

    public int getHistoryAllergicdisease() {
        return historyAllergicdisease;
    }

    public void setHistoryAllergicdisease(int historyAllergicdisease) {
        this.historyAllergicdisease = historyAllergicdisease;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * sex is a String that stays null until set, so callers compare it with equals.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * pt_archives_id is held and returned as given, with no parsing.
     */
    public String getPt_archives_id() {
        return pt_archives_id;
    }

    public void setPt_archives_id(String pt_archives_id) {
        this.pt_archives_id = pt_archives_id;
    }

    public int getRunnynose() {
        return runnynose;
    }

    public void setRunnynose(int runnynose) {
        this.runnynose = runnynose;
    }

    public int getBreathing() {
        return breathing;
    }

    public void setBreathing(int breathing) {
        this.breathing = breathing;
    }

    public int getStuffynose2() {
        return stuffynose2;
    }

    public void setStuffynose2(int stuffynose2) {
        this.stuffynose2 = stuffynose2;
    }

    public String getHistorySymptoms_id() {
        return historySymptoms_id;
    }

    public void setHistorySymptoms_id(String historySymptoms_id) {
        this.historySymptoms_id = historySymptoms_id;
    }

    public int getEyeItching() {
        return eyeItching;
    }

    public void setEyeItching(int eyeItching) {
        this.eyeItching = eyeItching;
    }

    public int getEczema2() {
        return eczema2;
    }

    public void setEczema2(int eczema2) {
        this.eczema2 = eczema2;
    }

    /**
     * parentsSmoke is an int that starts at -1, while isSmoke is a String that starts null, so the
     * two are read and tested differently.
     */
    public int getParentsSmoke() {
        return parentsSmoke;
    }

    public void setParentsSmoke(int parentsSmoke) {
        this.parentsSmoke = parentsSmoke;
    }

    public int getAllergicrhinitis() {
        return allergicrhinitis;
    }

    public void setAllergicrhinitis(int allergicrhinitis) {
        this.allergicrhinitis = allergicrhinitis;
    }

    public String getIsHistoryAsthma() {
        return isHistoryAsthma;
    }

    public void setIsHistoryAsthma(String isHistoryAsthma) {
        this.isHistoryAsthma = isHistoryAsthma;
    }

    public int getLimited2() {
        return limited2;
    }

    public void setLimited2(int limited2) {
        this.limited2 = limited2;
    }

    public long getFirstCoughTime() {
        return firstCoughTime;
    }

    public void setFirstCoughTime(long firstCoughTime) {
        this.firstCoughTime = firstCoughTime;
    }

    public String getOtherMedicalhistory() {
        return otherMedicalhistory;
    }

    public void setOtherMedicalhistory(String otherMedicalhistory) {
        this.otherMedicalhistory = otherMedicalhistory;
    }

    public String getHistoryFeeding() {
        return historyFeeding;
    }

    public void setHistoryFeeding(String historyFeeding) {
        this.historyFeeding = historyFeeding;
    }

    /**
     * cardnum and idcard are separate fields with separate setters; setting one leaves the other
     * unchanged.
     */
    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getExistingSymptoms_id() {
        return existingSymptoms_id;
    }

    public void setExistingSymptoms_id(String existingSymptoms_id) {
        this.existingSymptoms_id = existingSymptoms_id;
    }

    public String getClanname() {
        return clanname;
    }

    public void setClanname(String clanname) {
        this.clanname = clanname;
    }

    public int getFamilyHistoryAsthma() {
        return familyHistoryAsthma;
    }

    public void setFamilyHistoryAsthma(int familyHistoryAsthma) {
        this.familyHistoryAsthma = familyHistoryAsthma;
    }

    public int getSneezing2() {
        return sneezing2;
    }

    public void setSneezing2(int sneezing2) {
        this.sneezing2 = sneezing2;
    }

    /**
     * stuffy and stuffynose are separate fields with separate partners, stuffy2 and stuffynose2,
     * so setting one leaves the other unchanged.
     */
    public int getStuffy() {
        return stuffy;
    }

    public void setStuffy(int stuffy) {
        this.stuffy = stuffy;
    }

    public int getHistoryEczema() {
        return historyEczema;
    }

    public void setHistoryEczema(int historyEczema) {
        this.historyEczema = historyEczema;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getTuberculosis() {
        return tuberculosis;
    }

    public void setTuberculosis(int tuberculosis) {
        this.tuberculosis = tuberculosis;
    }

    public String getClientuser_id() {
        return clientuser_id;
    }

    public void setClientuser_id(String clientuser_id) {
        this.clientuser_id = clientuser_id;
    }

    public int getNightDisease2() {
        return nightDisease2;
    }

    public void setNightDisease2(int nightDisease2) {
        this.nightDisease2 = nightDisease2;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getHistoryPretermbirth() {
        return historyPretermbirth;
    }

    public void setHistoryPretermbirth(int historyPretermbirth) {
        this.historyPretermbirth = historyPretermbirth;
    }

    public int getStuffy2() {
        return stuffy2;
    }

    public void setStuffy2(int stuffy2) {
        this.stuffy2 = stuffy2;
    }

    public int getDiarrhea2() {
        return diarrhea2;
    }

    public void setDiarrhea2(int diarrhea2) {
        this.diarrhea2 = diarrhea2;
    }

    public int getBloody() {
        return bloody;
    }

    public void setBloody(int bloody) {
        this.bloody = bloody;
    }

    public int getNasalItching2() {
        return nasalItching2;
    }

    public void setNasalItching2(int nasalItching2) {
        this.nasalItching2 = nasalItching2;
    }

    public int getNasalItching() {
        return nasalItching;
    }

    public void setNasalItching(int nasalItching) {
        this.nasalItching = nasalItching;
    }

    /**
     * Joins the fields in a fixed order that does not follow the declaration order. Strings are
     * quoted while ints and longs are bare, so a new object prints, for example, limited=-1,
     * height=0, phone='null'.
     */
    @Override
    public String toString() {
        // Plain + concatenation turns a null String into the text null inside its quotes instead
        // of throwing.
        return "PatientInformationBean{" +
                "diseaseName='" + diseaseName + '\'' +
                ", limited=" + limited +
                ", sneezing=" + sneezing +
                ", phone='" + phone + '\'' +
                ", breath2=" + breath2 +
                ", runnynose2=" + runnynose2 +
                ", picture1='" + picture1 + '\'' +
                ", height=" + height +
                ", stuffynose=" + stuffynose +
                ", firstAsthmaTime=" + firstAsthmaTime +
                ", picture3='" + picture3 + '\'' +
                ", picture2='" + picture2 + '\'' +
                ", clinictime=" + clinictime +
                ", breath=" + breath +
                ", relevantMedicalHistory_id='" + relevantMedicalHistory_id + '\'' +
                ", confirmAsthmaTime=" + confirmAsthmaTime +
                ", idcard='" + idcard + '\'' +
                ", gestationalage='" + gestationalage + '\'' +
                ", eczema=" + eczema +
                ", eyeItching2=" + eyeItching2 +
                ", cough=" + cough +
                ", contactphone='" + contactphone + '\'' +
                ", cough2=" + cough2 +
                ", confirmCoughTime=" + confirmCoughTime +
                ", historyAllergicdisease=" + historyAllergicdisease +
                ", birthday=" + birthday +
                ", sex='" + sex + '\'' +
                ", weight=" + weight +
                ", pt_archives_id='" + pt_archives_id + '\'' +
                ", runnynose=" + runnynose +
                ", breathing=" + breathing +
                ", breathing2=" + breathing2 +
                ", stuffynose2=" + stuffynose2 +
                ", historySymptoms_id='" + historySymptoms_id + '\'' +
                ", eyeItching=" + eyeItching +
                ", eczema2=" + eczema2 +
                ", parentsSmoke=" + parentsSmoke +
                ", allergicrhinitis=" + allergicrhinitis +
                ", isHistoryAsthma='" + isHistoryAsthma + '\'' +
                ", limited2=" + limited2 +
                ", firstCoughTime=" + firstCoughTime +
                ", otherMedicalhistory='" + otherMedicalhistory + '\'' +
                ", historyFeeding='" + historyFeeding + '\'' +
                ", cardnum='" + cardnum + '\'' +
                ", existingSymptoms_id='" + existingSymptoms_id + '\'' +
                ", clanname='" + clanname + '\'' +
                ", familyHistoryAsthma=" + familyHistoryAsthma +
                ", sneezing2=" + sneezing2 +
                ", stuffy=" + stuffy +
                ", historyEczema=" + historyEczema +
                ", relationship='" + relationship + '\'' +
                ", tuberculosis=" + tuberculosis +
                ", clientuser_id='" + clientuser_id + '\'' +
                ", nightDisease2=" + nightDisease2 +
                ", address='" + address + '\'' +
                ", historyPretermbirth=" + historyPretermbirth +
                ", stuffy2=" + stuffy2 +
                ", diarrhea2=" + diarrhea2 +
                ", bloody=" + bloody +
                ", nasalItching2=" + nasalItching2 +
                ", nasalItching=" + nasalItching +
                ", photo='" + photo + '\'' +
                ", nightDisease=" + nightDisease +
                ", name='" + name + '\'' +
                ", diagnosisType='" + diagnosisType + '\'' +
                ", diarrhea=" + diarrhea +
                '}';
    }
}
