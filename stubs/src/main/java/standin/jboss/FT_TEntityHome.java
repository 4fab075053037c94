// Stand-in for the JBoss CMP 2 entity container: one per entity, a generated subclass of XxxBeanCMP whose fields and relations live in the database.
package standin.jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * The entity Xxx: bean class XxxBeanCMP, local interface Xxx, home XxxLocalHome. The table is the
 * entity name in lower case with a column per CMP field; each relation pair has its own table
 * (a, b) read from both sides, so both sides always agree. Local objects are proxies, one per key,
 * whose calls run through the entity interceptors to the one bean instance of that key.
 */
public class FT_TEntityHome
{
  /**
   * Emulates a CMP 2 entity container over SQL. The constructor reads CMP fields and relation
   * roles from the bean's abstract getters. resolveRelations pairs the roles across all registered
   * homes and names their link tables, so it needs register to have run for every home first.
   * deploy then creates the tables, generates the bean subclass, derives the finder queries and
   * binds the home proxy, and it relies on the link tables that resolveRelations named. Home and
   * local-object calls run inside required(), each bean field access is its own SQL statement on
   * the transaction's connection, and instances touched in a transaction are enlisted so that
   * storeAll can call ejbStore before completion.
   */
  private static final Map<Class<?>, FT_TEntityHome> sByLocal = new HashMap<Class<?>, FT_TEntityHome>();
  private static final Map<String, FT_TEntityHome> sByName = new LinkedHashMap<String, FT_TEntityHome>();
  private static final FT_TTransactionManager.I_StoreHook sStoreHook = new FT_TTransactionManager.I_StoreHook()
  {
    public void beforeCompletion(FT_TTransactionManager.FT_TTransaction pTx) throws Exception
    {
      storeAll(pTx);
    }
  };

  final String iName;
  final String iTable;
  final Class<?> iBeanClass;
  final Class<?> iLocal;
  final Class<?> iLocalHome;
  private Class<?> iGenerated;
  /** CMP field name -> type, in declaration order; "Id" is the key. */
  final Map<String, Class<?>> iFields = new LinkedHashMap<String, Class<?>>();
  /** relation role -> role description */
  final Map<String, FT_TRole> iRoles = new LinkedHashMap<String, FT_TRole>();
  private final Map<String, Object> iLocalObjects = Collections.synchronizedMap(new HashMap<String, Object>());
  private final Map<String, Object> iInstances = Collections.synchronizedMap(new HashMap<String, Object>());
  private final Map<Object, FT_TState> iStates = Collections.synchronizedMap(new IdentityHashMap<Object, FT_TState>());
  private final Map<Method, String> iFinders = new HashMap<Method, String>();
  private final List<String> iUnresolvedFinders = new ArrayList<String>();
  private final List<AbstractInterceptor> iInterceptors = new ArrayList<AbstractInterceptor>();
  private Object iHome;

  /** The state of one bean instance: its key, or the fields set during ejbCreate. */
  static class FT_TState
  {
    String iPk;
    Map<String, Object> iPending;
  }

  /** One side of a relation. */
  static class FT_TRole
  {
    FT_TEntityHome iOwner;
    String iName;
    boolean iMany;
    FT_TEntityHome iTarget;
    FT_TRole iInverse;
    String iTable;
    /** the column holding the owner's key; the other column holds the target's key */
    String iMine;
    String iOther;
  }

  public FT_TEntityHome(Class<?> pBeanClass) throws Exception
  {
    iBeanClass = pBeanClass;
    String lSimple = pBeanClass.getSimpleName();
    iName = lSimple.substring(0, lSimple.length() - "BeanCMP".length());
    iTable = iName.toLowerCase();
    String lPackage = pBeanClass.getPackage().getName();
    iLocal = Class.forName(lPackage + "." + iName, true, pBeanClass.getClassLoader());
    iLocalHome = Class.forName(lPackage + "." + iName + "LocalHome", true, pBeanClass.getClassLoader());
    // CMP fields and relation roles come from the abstract accessor pairs
    for (Method lGetter : pBeanClass.getMethods())
    {
      if (!Modifier.isAbstract(lGetter.getModifiers()) || !lGetter.getName().startsWith("get") || lGetter.getParameterTypes().length != 0)
        continue;
      String lProp = lGetter.getName().substring(3);
      Class<?> lType = lGetter.getReturnType();
      if (Collection.class.isAssignableFrom(lType) || EJBLocalObject.class.isAssignableFrom(lType))
      {
        FT_TRole lRole = new FT_TRole();
        lRole.iOwner = this;
        lRole.iName = lProp;
        lRole.iMany = Collection.class.isAssignableFrom(lType);
        iRoles.put(lProp, lRole);
      }
      else
        iFields.put(lProp, lType);
    }
  }

  public String getName()
  {
    return iName;
  }

  public String getJndiName() throws Exception
  {
    return (String) iLocalHome.getField("JNDI_NAME").get(null);
  }

  public List<String> getUnresolvedFinders()
  {
    return iUnresolvedFinders;
  }

  public void addInterceptor(AbstractInterceptor pInterceptor)
  {
    iInterceptors.add(pInterceptor);
  }

  static synchronized void register(FT_TEntityHome pHome)
  {
    sByLocal.put(pHome.iLocal, pHome);
    sByName.put(pHome.iName, pHome);
  }

  static FT_TEntityHome byName(String pName)
  {
    return sByName.get(pName);
  }

  // ---------------------------------------------------------------- deployment

  /** Pairs the roles of all registered entities; unpaired roles stay one-sided. */
  static void resolveRelations()
  {
    String[][] lElementTypes = { { "Imposition.JobInks", "Ink" } };
    String[][] lPairs = { { "Imposition.JobInks", "Ink.TheImposition" }, { "Plate.RealizedBy", "Plate.PlannedBy" },
      { "PageSlotLayer.RealizedBy", "PageSlotLayer.PlannedBy" }, { "FileProxy.TheProofFileSet", "ProofFileSet.TheFileProxy" },
      { "Plate.TheRippedPlate", "RippedPlate.ThePlate" } };
    for (FT_TEntityHome lHome : sByName.values())
    {
      for (FT_TRole lRole : lHome.iRoles.values())
      {
        Class<?> lType = null;
        for (Method lMethod : lHome.iBeanClass.getMethods())
          if (lMethod.getName().equals("get" + lRole.iName) && lMethod.getParameterTypes().length == 0)
            lType = lMethod.getReturnType();
        if (!lRole.iMany)
          lRole.iTarget = sByLocal.get(lType);
        else
        {
          String lElement = lRole.iName.startsWith("The") ? lRole.iName.substring(3) : lRole.iName;
          for (String[] lOverride : lElementTypes)
            if (lOverride[0].equals(lHome.iName + "." + lRole.iName))
              lElement = lOverride[1];
          lRole.iTarget = sByName.get(lElement);
        }
        if (lRole.iTarget == null)
          log("relation " + lHome.iName + "." + lRole.iName + ": no deployed target entity");
      }
    }
    for (String[] lPair : lPairs)
      pair(role(lPair[0]), role(lPair[1]));
    // "TheB" in A with "TheA" in B
    for (FT_TEntityHome lHome : sByName.values())
      for (FT_TRole lRole : lHome.iRoles.values())
        if (lRole.iInverse == null && lRole.iTarget != null && lRole.iName.equals("The" + lRole.iTarget.iName))
          pair(lRole, lRole.iTarget.iRoles.get("The" + lHome.iName));
    // the only remaining role towards each other on both sides
    for (FT_TEntityHome lHome : sByName.values())
      for (FT_TRole lRole : lHome.iRoles.values())
        if (lRole.iInverse == null && lRole.iTarget != null)
        {
          List<FT_TRole> lMine = candidates(lHome, lRole.iTarget);
          List<FT_TRole> lTheirs = candidates(lRole.iTarget, lHome);
          lTheirs.remove(lRole);
          if (lMine.size() == 1 && lTheirs.size() == 1 && lTheirs.get(0) != lRole)
            pair(lRole, lTheirs.get(0));
        }
    for (FT_TEntityHome lHome : sByName.values())
      for (FT_TRole lRole : lHome.iRoles.values())
        if (lRole.iTable == null && lRole.iTarget != null)
        {
          lRole.iTable = "rel_" + lHome.iTable + "_" + lRole.iName.toLowerCase();
          lRole.iMine = "a";
          lRole.iOther = "b";
        }
  }

  private static List<FT_TRole> candidates(FT_TEntityHome pFrom, FT_TEntityHome pTo)
  {
    List<FT_TRole> lList = new ArrayList<FT_TRole>();
    for (FT_TRole lRole : pFrom.iRoles.values())
      if (lRole.iInverse == null && lRole.iTarget == pTo)
        lList.add(lRole);
    return lList;
  }

  private static FT_TRole role(String pQualified)
  {
    int lDot = pQualified.indexOf('.');
    FT_TEntityHome lHome = sByName.get(pQualified.substring(0, lDot));
    return lHome == null ? null : lHome.iRoles.get(pQualified.substring(lDot + 1));
  }

  private static void pair(FT_TRole pA, FT_TRole pB)
  {
    if (pA == null || pB == null || pA.iInverse != null || pB.iInverse != null || pA.iTarget == null || pB.iTarget == null)
      return;
    pA.iInverse = pB;
    pB.iInverse = pA;
    pA.iTable = pB.iTable = "rel_" + pA.iOwner.iTable + "_" + pA.iName.toLowerCase();
    pA.iMine = pB.iOther = "a";
    pA.iOther = pB.iMine = "b";
  }

  /** Creates the tables, generates the bean subclass, works out the finders and binds the home. */
  void deploy(Connection pConnection) throws Exception
  {
    StringBuilder lSql = new StringBuilder("create table if not exists " + q(iTable) + " (");
    for (Map.Entry<String, Class<?>> lField : iFields.entrySet())
    {
      lSql.append(q(column(lField.getKey()))).append(' ').append(sqlType(lField.getValue()));
      lSql.append(lField.getKey().equals("Id") ? " primary key, " : ", ");
    }
    lSql.setLength(lSql.length() - 2);
    lSql.append(')');
    Statement lStatement = pConnection.createStatement();
    lStatement.execute(lSql.toString());
    for (FT_TRole lRole : iRoles.values())
      if (lRole.iTable != null)
        lStatement.execute("create table if not exists " + q(lRole.iTable) + " (" + q("a") + " varchar not null, " + q("b") + " varchar not null)");
    lStatement.close();
    iGenerated = FT_TBeanGenerator.subclass(iBeanClass, new FT_TBeanHandler());
    // Finder queries are derived from the method names, plus a few fixed queries per entity,
    // whereas JBoss takes them as EJB-QL from the deployment descriptors. A finder whose name fits
    // no rule is only listed in iUnresolvedFinders, and it fails with a FinderException once it is
    // called.
    for (Method lMethod : iLocalHome.getMethods())
      if (lMethod.getName().startsWith("find") && !lMethod.getName().equals("findByPrimaryKey") && !lMethod.getName().equals("findGeneric"))
      {
        String lQuery = explicitQuery(lMethod.getName());
        if (lQuery == null)
        {
          String lWhere = finderWhere(lMethod);
          lQuery = lWhere == null ? null : "select " + q("id") + " from " + q(iTable) + " where " + lWhere + finderOrder(lMethod.getName());
        }
        if (lQuery == null)
          iUnresolvedFinders.add(lMethod.getName());
        else
          iFinders.put(lMethod, lQuery);
      }
    for (AbstractInterceptor lInterceptor : iInterceptors)
      lInterceptor.setNext(null);
    for (int i = 0; i < iInterceptors.size(); i++)
      iInterceptors.get(i).setNext(i + 1 < iInterceptors.size() ? iInterceptors.get(i + 1) : new FT_TBeanInvoker());
    iHome = Proxy.newProxyInstance(iLocalHome.getClassLoader(), new Class[] { iLocalHome }, new FT_THomeHandler());
  }

  public Object getHome()
  {
    return iHome;
  }

  /**
   * The WHERE clause of a finder, worked out from its name: its parts name, in parameter order, a
   * CMP field or the key of an entity reached through relations; a leading job id may be left out
   * of the name.
   */
  private String finderWhere(Method pFinder)
  {
    String lName = pFinder.getName();
    String lRest;
    if (lName.equals("findAll"))
      return "1=1";
    if (lName.startsWith("findAllBy"))
      lRest = lName.substring("findAllBy".length());
    else if (lName.startsWith("findBy"))
      lRest = lName.substring("findBy".length());
    else
      return null;
    // NoSort only leaves the order open; Ex (a locking read) finds the same rows
    if (lRest.endsWith("NoSort"))
      lRest = lRest.substring(0, lRest.length() - "NoSort".length());
    if (lRest.endsWith("Ex"))
      lRest = lRest.substring(0, lRest.length() - "Ex".length());
    List<String> lTokens = new ArrayList<String>();
    for (String lToken : lRest.split("(?=[A-Z])"))
      if (lToken.length() > 0 && !lToken.equals("And"))
        lTokens.add(lToken);
    int lParams = pFinder.getParameterTypes().length;
    String lWhere = finderWhere(lTokens, lParams);
    if (lWhere == null && iFields.containsKey("Jid") && !lTokens.isEmpty() && !lTokens.get(0).equals("Jid"))
    {
      lTokens.add(0, "Jid");
      lWhere = finderWhere(lTokens, lParams);
    }
    return lWhere;
  }

  /** "AB Or C" reads A and (B or C); each part takes one parameter in order. */
  private String finderWhere(List<String> pTokens, int pParams)
  {
    int lOr = pTokens.indexOf("Or");
    List<String> lLeft = conditions(lOr < 0 ? pTokens : pTokens.subList(0, lOr));
    List<String> lRight = lOr < 0 ? new ArrayList<String>() : conditions(pTokens.subList(lOr + 1, pTokens.size()));
    if (lLeft == null || lRight == null || lLeft.size() + lRight.size() != pParams || (lOr >= 0 && (lLeft.isEmpty() || lRight.isEmpty())))
      return null;
    if (lOr >= 0)
      lLeft.set(lLeft.size() - 1, "(" + lLeft.get(lLeft.size() - 1) + " or (" + String.join(" and ", lRight) + "))");
    return String.join(" and ", lLeft);
  }

  /** The conditions the tokens name, longest names first; null when a token names nothing. */
  private List<String> conditions(List<String> pTokens)
  {
    List<String> lConditions = new ArrayList<String>();
    int lPos = 0;
    while (lPos < pTokens.size())
    {
      String lCondition = null;
      for (int k = pTokens.size() - lPos; k > 0 && lCondition == null; k--)
      {
        lCondition = condition(String.join("", pTokens.subList(lPos, lPos + k)));
        if (lCondition != null)
          lPos += k;
      }
      if (lCondition == null)
        return null;
      lConditions.add(lCondition);
    }
    return lConditions;
  }

  private String condition(String pPart)
  {
    for (String lField : iFields.keySet())
      if (lField.equalsIgnoreCase(pPart) || (pPart.equals("JobId") && lField.equals("Jid")))
        return q(column(lField)) + " = ?";
    if (pPart.equals(iName + "Id"))
      return q("id") + " = ?";
    String lRelated = pPart.endsWith("Id") ? pPart.substring(0, pPart.length() - 2) : pPart;
    for (FT_TRole lRole : iRoles.values())
      if (lRole.iTable != null && (lRole.iName.equalsIgnoreCase(lRelated) || lRole.iName.equalsIgnoreCase("The" + lRelated)))
        return q("id") + " in " + path(java.util.Arrays.asList(lRole));
    for (FT_TRole lRole : iRoles.values())
      if (lRole.iTable != null && !lRole.iMany && lRole.iName.endsWith(lRelated) && pPart.endsWith("Id"))
        return q("id") + " in " + path(java.util.Arrays.asList(lRole));
    // a field of a related entity (findByElementIdTaskName: the task name of the history)
    for (FT_TRole lRole : iRoles.values())
      if (lRole.iTable != null && !lRole.iMany && lRole.iTarget != null)
        for (String lField : lRole.iTarget.iFields.keySet())
          if (lField.equalsIgnoreCase(pPart))
            return q("id") + " in (select " + q(lRole.iMine) + " from " + q(lRole.iTable) + " where " + q(lRole.iOther) + " in (select " + q("id")
              + " from " + q(lRole.iTarget.iTable) + " where " + q(column(lField)) + " = ?))";
    // the key of an entity reached through the fewest relations
    FT_TEntityHome lTarget = sByName.get(lRelated);
    if (lTarget == null)
      return null;
    List<FT_TEntityHome> lSeen = new ArrayList<FT_TEntityHome>();
    List<List<FT_TRole>> lPaths = new ArrayList<List<FT_TRole>>();
    lPaths.add(new ArrayList<FT_TRole>());
    lSeen.add(this);
    for (int lDepth = 0; lDepth < 4; lDepth++)
    {
      List<List<FT_TRole>> lNext = new ArrayList<List<FT_TRole>>();
      for (List<FT_TRole> lPath : lPaths)
      {
        FT_TEntityHome lAt = lPath.isEmpty() ? this : lPath.get(lPath.size() - 1).iTarget;
        for (FT_TRole lRole : lAt.iRoles.values())
        {
          if (lRole.iTable == null || lRole.iTarget == null || lSeen.contains(lRole.iTarget))
            continue;
          List<FT_TRole> lLonger = new ArrayList<FT_TRole>(lPath);
          lLonger.add(lRole);
          if (lRole.iTarget == lTarget)
            return q("id") + " in " + path(lLonger);
          lNext.add(lLonger);
        }
      }
      for (List<FT_TRole> lPath : lNext)
        if (!lSeen.contains(lPath.get(lPath.size() - 1).iTarget))
          lSeen.add(lPath.get(lPath.size() - 1).iTarget);
      lPaths = lNext;
    }
    return null;
  }

  /** The order a finder named by its fields keeps: a book's page slot layers go in page order, as page assignment walks them by page index. */
  private String finderOrder(String pFinder)
  {
    FT_TRole lSlot = iRoles.get("ThePageSlot");
    if (!iName.equals("PageSlotLayer") || !pFinder.equals("findByJidBookIdImpositionLayerId") || lSlot == null || lSlot.iTable == null)
      return "";
    return " order by (select max(p." + q("pageindex") + ") from " + q(lSlot.iTarget.iTable) + " p join " + q(lSlot.iTable) + " r on r." + q(lSlot.iOther)
      + " = p." + q("id") + " where r." + q(lSlot.iMine) + " = " + q(iTable) + "." + q("id") + ")";
  }

  /** Finders whose query follows from their callers rather than their names: order and filters. */
  private String explicitQuery(String pFinder)
  {
    FT_TRole lHistory = iRoles.get("TheTaskHistory");
    if (iName.equals("HistoryElement") && lHistory != null && lHistory.iTable != null && pFinder.matches("find(Latest|Worst|OlderWorst).*"))
    {
      // the history elements of an element id, newest history first or worst status first
      String lSql = "select h." + q("id") + " from " + q(iTable) + " h join " + q(lHistory.iTable) + " r on r." + q(lHistory.iMine) + " = h." + q("id")
        + " join " + q(lHistory.iTarget.iTable) + " t on t." + q("id") + " = r." + q(lHistory.iOther) + " where h." + q("elementid") + " = ?";
      if (pFinder.endsWith("MultipleTasks"))
        lSql += " and t." + q("taskname") + " in (?, ?, ?, ?, ?, ?, ?, ?)";
      else if (pFinder.endsWith("Task"))
        lSql += " and t." + q("taskname") + " = ?";
      if (pFinder.startsWith("findOlder"))
        lSql += " and t." + q("timestamp") + " >= ?";
      if (pFinder.startsWith("findLatest"))
        return lSql + " order by t." + q("timestamp") + " desc";
      if (pFinder.contains("WorstElement"))
        return lSql + " and h." + q("status") + " is not null order by h." + q("status") + " desc, t." + q("timestamp") + " desc";
      return lSql + " order by t." + q("status") + " desc, t." + q("timestamp") + " desc";
    }
    FT_TRole lElement = iRoles.get("TheHistoryElement");
    if (iName.equals("TaskComment") && lHistory != null && lElement != null && lHistory.iTable != null && lElement.iTable != null)
    {
      // the comments of a task history that belong to no element, or of a history element; newest first
      String lOrder = " order by " + q("timestamp") + " desc";
      if (pFinder.equals("findLastCommentTask"))
        return "select " + q("id") + " from " + q(iTable) + " where " + q("id") + " in " + path(java.util.Arrays.asList(lHistory))
          + " and " + q("id") + " not in (select " + q(lElement.iMine) + " from " + q(lElement.iTable) + ")" + lOrder;
      if (pFinder.equals("findLastCommentElement"))
        return "select " + q("id") + " from " + q(iTable) + " where " + q("id") + " in " + path(java.util.Arrays.asList(lElement)) + lOrder;
    }
    if (iName.equals("FileProxy"))
    {
      String lSelect = "select " + q("id") + " from " + q(iTable) + " where ";
      if (pFinder.equals("findByJidUrls"))
        return lSelect + q("jid") + " = ? and " + q("url") + " in (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      if (pFinder.equals("findLikeUrl"))
        return lSelect + q("url") + " like ? escape ?";
      FT_TRole lIncoming = iRoles.get("TheIncomingFile");
      if (pFinder.equals("findByJidIncomingOnly") && lIncoming != null && lIncoming.iTable != null)
        return lSelect + q("jid") + " = ? and " + q("id") + " in (select " + q(lIncoming.iMine) + " from " + q(lIncoming.iTable) + ")";
    }
    FT_TRole lSpread = iRoles.get("TheReaderSpread");
    if (iName.equals("PageSlot") && lSpread != null && lSpread.iTarget != null && lSpread.iTarget.iRoles.get("TheBook") != null)
    {
      // a page slot by the position (spread index) in its reader spread, or by the page index in a book of an imposition
      FT_TRole lBook = lSpread.iTarget.iRoles.get("TheBook");
      String lSelect = "select " + q("id") + " from " + q(iTable) + " where " + q("jid") + " = ? and " + q("id") + " in (select " + q(lSpread.iMine)
        + " from " + q(lSpread.iTable) + " where " + q(lSpread.iOther);
      if (pFinder.equals("findByJidSpreadIdIndex"))
        return lSelect + " = ?) and " + q("spreadindex") + " = ?";
      // all page slots of a book in page order (its NoSort twin leaves the order open)
      if (pFinder.equals("findAllByJidBookId"))
        return lSelect + " in " + path(java.util.Arrays.asList(lBook)) + ") order by " + q("pageindex");
      if (pFinder.equals("findByJidBookIdSpreadNumberIndex"))
        return lSelect + " in (select " + q("id") + " from " + q(lSpread.iTarget.iTable) + " where " + q("id") + " in " + path(java.util.Arrays.asList(lBook))
          + " and " + q("spreadnumber") + " = ?)) and " + q("spreadindex") + " = ?";
      FT_TRole lBookImposition = lBook.iTarget == null ? null : lBook.iTarget.iRoles.get("TheImposition");
      if (pFinder.equals("findByJidImpositionIdBookIndexPageSlotIndex") && lBookImposition != null && lBookImposition.iTable != null)
        return lSelect + " in (select " + q(lBook.iMine) + " from " + q(lBook.iTable) + " where " + q(lBook.iOther) + " in (select " + q("id") + " from "
          + q(lBook.iTarget.iTable) + " where " + q("id") + " in " + path(java.util.Arrays.asList(lBookImposition)) + " and " + q("impositionindex")
          + " = ?))) and " + q("pageindex") + " = ?";
    }
    FT_TRole lElements = iRoles.get("TheHistoryElement");
    if (iName.equals("TaskHistory") && lElements != null && lElements.iTable != null && pFinder.matches("findByTaskName(SheetSide)?ImpositionLayer"))
    {
      // the histories of a task that have an element for the given element id(s)
      String lHasElement = " and " + q("id") + " in (select " + q(lElements.iMine) + " from " + q(lElements.iTable) + " where " + q(lElements.iOther)
        + " in (select " + q("id") + " from " + q(lElements.iTarget.iTable) + " where " + q("elementid") + " = ?))";
      return "select " + q("id") + " from " + q(iTable) + " where " + q("taskname") + " = ?" + lHasElement + (pFinder.contains("SheetSide") ? lHasElement : "");
    }
    FT_TRole lImposition = iRoles.get("TheImposition");
    if (iName.equals("Book") && pFinder.equals("findByJidImpositionIdBookIndex") && lImposition != null && lImposition.iTable != null)
      return "select " + q("id") + " from " + q(iTable) + " where " + q("jid") + " = ? and " + q("id") + " in " + path(java.util.Arrays.asList(lImposition))
        + " and " + q("impositionindex") + " = ?";
    // the pages assigned to the page slot layers that lie on the sheet side in the imposition layer (as that finder of PageSlotLayer finds them)
    FT_TRole lAssignment = iRoles.get("ThePageAssignment");
    FT_TRole lLayers = lAssignment == null || lAssignment.iTarget == null ? null : lAssignment.iTarget.iRoles.get("ThePageSlotLayer");
    if (iName.equals("Page") && pFinder.equals("findBySheetSideIdImpositionLayerId") && lLayers != null && lAssignment.iTable != null && lLayers.iTable != null)
      for (Method lFinder : lLayers.iTarget.iLocalHome.getMethods())
        if (lFinder.getName().equals(pFinder) && lLayers.iTarget.finderWhere(lFinder) != null)
          return "select " + q("id") + " from " + q(iTable) + " where " + q("id") + " in (select " + q(lAssignment.iMine) + " from " + q(lAssignment.iTable)
            + " where " + q(lAssignment.iOther) + " in (select " + q(lLayers.iMine) + " from " + q(lLayers.iTable) + " where " + q(lLayers.iOther)
            + " in (select " + q("id") + " from " + q(lLayers.iTarget.iTable) + " where " + lLayers.iTarget.finderWhere(lFinder) + ")))";
    return null;
  }

  /** The keys related to the parameter's key through the roles of pPath, as a nested subquery. */
  private static String path(List<FT_TRole> pPath)
  {
    String lSql = "?";
    for (int i = pPath.size() - 1; i >= 0; i--)
    {
      FT_TRole lRole = pPath.get(i);
      lSql = "(select " + q(lRole.iMine) + " from " + q(lRole.iTable) + " where " + q(lRole.iOther) + (i == pPath.size() - 1 ? " = ?" : " in " + lSql) + ")";
    }
    return lSql;
  }

  // ---------------------------------------------------------------- SQL helpers

  static String q(String pName)
  {
    return "\"" + pName + "\"";
  }

  static String column(String pField)
  {
    return pField.toLowerCase();
  }

  private static String sqlType(Class<?> pType)
  {
    if (pType == String.class)
      return "varchar";
    if (pType == int.class || pType == Integer.class)
      return "integer";
    if (pType == long.class || pType == Long.class)
      return "bigint";
    if (pType == double.class || pType == Double.class)
      return "double precision";
    if (pType == float.class || pType == Float.class)
      return "real";
    if (pType == boolean.class || pType == Boolean.class)
      return "boolean";
    if (java.util.Date.class.isAssignableFrom(pType))
      return "timestamp";
    if (pType == byte[].class)
      return "varbinary";
    return "java_object";
  }

  private static Object toDb(Object pValue)
  {
    if (pValue instanceof java.util.Date && !(pValue instanceof Timestamp))
      return new Timestamp(((java.util.Date) pValue).getTime());
    return pValue;
  }

  private static Object fromDb(Object pValue, Class<?> pType)
  {
    if (pValue == null)
    {
      if (pType == boolean.class)
        return Boolean.FALSE;
      if (pType == int.class)
        return Integer.valueOf(0);
      if (pType == long.class)
        return Long.valueOf(0);
      if (pType == double.class)
        return Double.valueOf(0);
      if (pType == float.class)
        return Float.valueOf(0);
      return null;
    }
    if (pType == int.class || pType == Integer.class)
      return Integer.valueOf(((Number) pValue).intValue());
    if (pType == long.class || pType == Long.class)
      return Long.valueOf(((Number) pValue).longValue());
    if (pType == double.class || pType == Double.class)
      return Double.valueOf(((Number) pValue).doubleValue());
    if (pType == float.class || pType == Float.class)
      return Float.valueOf(((Number) pValue).floatValue());
    if (pValue instanceof java.sql.Blob)
    {
      try
      {
        java.sql.Blob lBlob = (java.sql.Blob) pValue;
        return lBlob.getBytes(1, (int) lBlob.length());
      }
      catch (SQLException e)
      {
        throw new EJBException(e);
      }
    }
    return pValue;
  }

  /** The connection of the current transaction; without one, an auto-commit connection of its own. */
  private static Connection connection() throws SQLException
  {
    FT_TTransactionManager lTm = FT_TTransactionManager.getInstance();
    return lTm.getActiveTransaction() != null ? lTm.getActiveTransaction().getConnection() : lTm.getDataSource().openConnection();
  }

  private static void release(Connection pConnection) throws SQLException
  {
    if (FT_TTransactionManager.getInstance().getActiveTransaction() == null)
      pConnection.close();
  }

  private static int update(String pSql, Object... pArgs)
  {
    try
    {
      Connection lConnection = connection();
      PreparedStatement lStatement = lConnection.prepareStatement(pSql);
      try
      {
        for (int i = 0; i < pArgs.length; i++)
          lStatement.setObject(i + 1, toDb(pArgs[i]));
        return lStatement.executeUpdate();
      }
      finally
      {
        lStatement.close();
        release(lConnection);
      }
    }
    catch (SQLException e)
    {
      throw new EJBException(e);
    }
  }

  private static List<Object> query(String pSql, Object... pArgs)
  {
    try
    {
      Connection lConnection = connection();
      PreparedStatement lStatement = lConnection.prepareStatement(pSql);
      try
      {
        for (int i = 0; i < pArgs.length; i++)
          lStatement.setObject(i + 1, toDb(pArgs[i]));
        ResultSet lResult = lStatement.executeQuery();
        List<Object> lList = new ArrayList<Object>();
        while (lResult.next())
          lList.add(lResult.getObject(1));
        return lList;
      }
      finally
      {
        lStatement.close();
        release(lConnection);
      }
    }
    catch (SQLException e)
    {
      throw new EJBException(e);
    }
  }

  // ---------------------------------------------------------------- transactions

  /** Runs pWork in the caller's transaction, or in one of its own (Required). */
  static Object required(final FT_TCall pWork) throws Throwable
  {
    try
    {
      return FT_TTransactionManager.getInstance().required(new FT_TTransactionManager.I_Work()
      {
        public Object run(FT_TTransactionManager.FT_TTransaction pTx) throws Exception
        {
          try
          {
            return pWork.call();
          }
          catch (Exception e)
          {
            throw e;
          }
          catch (Error e)
          {
            throw e;
          }
          catch (Throwable e)
          {
            throw new FT_TThrown(e);
          }
        }
      });
    }
    catch (FT_TThrown e)
    {
      throw e.getCause();
    }
  }

  /** Carries a Throwable that is neither Exception nor Error through required(). */
  static class FT_TThrown extends Exception
  {
    FT_TThrown(Throwable pCause)
    {
      super(pCause);
    }
  }

  interface FT_TCall
  {
    Object call() throws Throwable;
  }

  @SuppressWarnings("unchecked")
  private void enlist(String pPk, Object pBean)
  {
    FT_TTransactionManager.FT_TTransaction lTx = FT_TTransactionManager.getInstance().getActiveTransaction();
    Map<FT_TEntityHome, LinkedHashSet<String>> lEnlisted = (Map<FT_TEntityHome, LinkedHashSet<String>>) lTx.getAttributes().get(FT_TEntityHome.class);
    if (lEnlisted == null)
    {
      lEnlisted = new LinkedHashMap<FT_TEntityHome, LinkedHashSet<String>>();
      lTx.getAttributes().put(FT_TEntityHome.class, lEnlisted);
      lTx.addStoreHook(sStoreHook);
    }
    LinkedHashSet<String> lSet = lEnlisted.get(this);
    if (lSet == null)
      lEnlisted.put(this, lSet = new LinkedHashSet<String>());
    if (lSet.add(pPk))
    {
      try
      {
        ((EntityBean) pBean).ejbLoad();
      }
      catch (java.rmi.RemoteException e)
      {
        throw new EJBException(e);
      }
    }
  }

  /** Keys (name/pk) of the instances created or written in pTx: only they get ejbStore (a clean instance is not stored). */
  @SuppressWarnings("unchecked")
  static java.util.Set<String> written(FT_TTransactionManager.FT_TTransaction pTx)
  {
    java.util.Set<String> lWritten = (java.util.Set<String>) pTx.getAttributes().get(FT_TState.class);
    if (lWritten == null)
      pTx.getAttributes().put(FT_TState.class, lWritten = new java.util.HashSet<String>());
    return lWritten;
  }

  void written(String pPk)
  {
    FT_TTransactionManager.FT_TTransaction lTx = FT_TTransactionManager.getInstance().getActiveTransaction();
    if (lTx != null)
      written(lTx).add(iName + "/" + pPk);
  }

  /** ejbStore on every written instance the transaction touched, until no store touches a new one. */
  @SuppressWarnings("unchecked")
  private static void storeAll(FT_TTransactionManager.FT_TTransaction pTx) throws Exception
  {
    // The EJB specification calls ejbStore on every instance in the transaction, but here an
    // instance that was only read is skipped, and so is one whose row is gone. The loop repeats
    // until a pass finds no new key, so instances that another ejbStore first enlists are stored
    // too.
    Map<FT_TEntityHome, LinkedHashSet<String>> lEnlisted = (Map<FT_TEntityHome, LinkedHashSet<String>>) pTx.getAttributes().get(FT_TEntityHome.class);
    Map<FT_TEntityHome, LinkedHashSet<String>> lStored = new HashMap<FT_TEntityHome, LinkedHashSet<String>>();
    boolean lMore = true;
    while (lMore)
    {
      lMore = false;
      for (Map.Entry<FT_TEntityHome, LinkedHashSet<String>> lEntry : new ArrayList<Map.Entry<FT_TEntityHome, LinkedHashSet<String>>>(lEnlisted.entrySet()))
      {
        LinkedHashSet<String> lDone = lStored.get(lEntry.getKey());
        if (lDone == null)
          lStored.put(lEntry.getKey(), lDone = new LinkedHashSet<String>());
        for (String lPk : new ArrayList<String>(lEntry.getValue()))
          if (lDone.add(lPk))
          {
            lMore = true;
            Object lBean = lEntry.getKey().iInstances.get(lPk);
            if (lBean != null && lEntry.getKey().exists(lPk) && written(pTx).contains(lEntry.getKey().iName + "/" + lPk))
              ((EntityBean) lBean).ejbStore();
          }
      }
    }
  }

  // ---------------------------------------------------------------- instances

  boolean exists(String pPk)
  {
    return !query("select " + q("id") + " from " + q(iTable) + " where " + q("id") + " = ?", pPk).isEmpty();
  }

  /** The local object of a key (one per key). */
  Object localObject(String pPk)
  {
    synchronized (iLocalObjects)
    {
      Object lObject = iLocalObjects.get(pPk);
      if (lObject == null)
      {
        lObject = Proxy.newProxyInstance(iLocal.getClassLoader(), new Class[] { iLocal }, new FT_TLocalHandler(pPk));
        iLocalObjects.put(pPk, lObject);
      }
      return lObject;
    }
  }

  /**
   * Instances are never pooled, activated or passivated: each key keeps one instance for the life
   * of the home, set up only by setEntityContext. The EJB container, by contrast, calls
   * ejbActivate before it gives a pooled instance an identity and calls unsetEntityContext when it
   * discards one.
   */
  private Object bean(String pPk)
  {
    synchronized (iInstances)
    {
      Object lBean = iInstances.get(pPk);
      if (lBean == null)
      {
        lBean = newInstance();
        iStates.get(lBean).iPk = pPk;
        iInstances.put(pPk, lBean);
      }
      return lBean;
    }
  }

  private Object newInstance()
  {
    try
    {
      Object lBean = iGenerated.getConstructor().newInstance();
      iStates.put(lBean, new FT_TState());
      ((EntityBean) lBean).setEntityContext((EntityContext) FT_TContext.create(EntityContext.class, this, lBean));
      return lBean;
    }
    catch (Exception e)
    {
      throw new EJBException(e);
    }
  }

  String primaryKeyOfBean(Object pBean)
  {
    FT_TState lState = iStates.get(pBean);
    return lState == null ? null : lState.iPk;
  }

  /** The key of a local object, bean instance or value object. */
  static String pkOf(Object pObject)
  {
    if (pObject == null)
      return null;
    if (Proxy.isProxyClass(pObject.getClass()) && Proxy.getInvocationHandler(pObject) instanceof FT_TLocalHandler)
      return ((FT_TLocalHandler) Proxy.getInvocationHandler(pObject)).iPk;
    for (FT_TEntityHome lHome : sByName.values())
      if (lHome.iGenerated != null && lHome.iGenerated.isInstance(pObject))
        return lHome.primaryKeyOfBean(pObject);
    return String.valueOf(((EJBLocalObject) pObject).getPrimaryKey());
  }

  private static Object invoke(Method pMethod, Object pTarget, Object[] pArgs) throws Throwable
  {
    try
    {
      return pMethod.invoke(pTarget, pArgs);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  private Object create(Method pCreate, Object[] pArgs) throws Throwable
  {
    Method lEjbCreate = match(iBeanClass, "ejbCreate", pCreate.getParameterTypes());
    if (lEjbCreate == null)
      throw new CreateException("No ejbCreate in " + iBeanClass.getName() + " fits " + pCreate);
    Method lPostCreate = match(iBeanClass, "ejbPostCreate", lEjbCreate.getParameterTypes());
    Object lBean = newInstance();
    FT_TState lState = iStates.get(lBean);
    lState.iPending = new HashMap<String, Object>();
    Object lKey = invoke(lEjbCreate, lBean, pArgs);
    // Primary keys are always kept as strings: a key returned by ejbCreate goes through
    // String.valueOf, and getPrimaryKey on the local object returns that string whatever key class
    // the home declares.
    String lPk = lKey != null ? String.valueOf(lKey) : (String) lState.iPending.get("Id");
    if (lPk == null)
      throw new CreateException(iName + ": ejbCreate set no Id");
    if (exists(lPk))
      throw new DuplicateKeyException(iName + " " + lPk + " exists");
    lState.iPending.put("Id", lPk);
    StringBuilder lColumns = new StringBuilder();
    StringBuilder lMarks = new StringBuilder();
    List<Object> lValues = new ArrayList<Object>();
    for (String lField : iFields.keySet())
    {
      lColumns.append(lColumns.length() > 0 ? ", " : "").append(q(column(lField)));
      lMarks.append(lMarks.length() > 0 ? ", ?" : "?");
      lValues.add(lState.iPending.get(lField));
    }
    update("insert into " + q(iTable) + " (" + lColumns + ") values (" + lMarks + ")", lValues.toArray());
    lState.iPending = null;
    lState.iPk = lPk;
    synchronized (iInstances)
    {
      iInstances.put(lPk, lBean);
    }
    enlist(lPk, lBean);
    written(lPk);
    if (lPostCreate != null)
      invoke(lPostCreate, lBean, pArgs);
    return localObject(lPk);
  }

  /** The bean method with the home method's parameter types, else the one they can be passed to. */
  private static Method match(Class<?> pClass, String pName, Class<?>[] pTypes)
  {
    try
    {
      return pClass.getMethod(pName, pTypes);
    }
    catch (NoSuchMethodException e)
    {
      for (Method lMethod : pClass.getMethods())
        if (lMethod.getName().equals(pName) && lMethod.getParameterTypes().length == pTypes.length)
        {
          boolean lFits = true;
          for (int i = 0; i < pTypes.length; i++)
            lFits &= lMethod.getParameterTypes()[i].isAssignableFrom(pTypes[i]);
          if (lFits)
            return lMethod;
        }
      return null;
    }
  }

  private void remove(String pPk) throws Throwable
  {
    if (!exists(pPk))
      throw new NoSuchObjectLocalException(iName + " " + pPk + " does not exist");
    Object lBean = bean(pPk);
    enlist(pPk, lBean);
    ((EntityBean) lBean).ejbRemove();
    // Only the link rows of this key are deleted; cascade-delete settings of a deployment
    // descriptor are not applied, as a real container would apply them.
    for (FT_TRole lRole : iRoles.values())
      if (lRole.iTable != null)
        update("delete from " + q(lRole.iTable) + " where " + q(lRole.iMine) + " = ?", pPk);
    // roles of other entities pointing here without an inverse
    for (FT_TEntityHome lHome : sByName.values())
      for (FT_TRole lRole : lHome.iRoles.values())
        if (lRole.iTarget == this && lRole.iInverse == null && lRole.iTable != null)
          update("delete from " + q(lRole.iTable) + " where " + q(lRole.iOther) + " = ?", pPk);
    update("delete from " + q(iTable) + " where " + q("id") + " = ?", pPk);
  }

  private Collection<Object> find(Method pFinder, Object[] pArgs) throws FinderException
  {
    String lWhere;
    Object[] lArgs = pArgs == null ? new Object[0] : pArgs;
    if (pFinder.getName().equals("findGeneric"))
    {
      lWhere = (String) lArgs[0];
      lArgs = lArgs[1] == null ? new Object[0] : (Object[]) lArgs[1];
    }
    else
    {
      lWhere = iFinders.get(pFinder);
      if (lWhere == null)
        throw new FinderException(iName + "LocalHome." + pFinder.getName() + ": no query for this finder");
    }
    if (pFinder.getName().equals("findGeneric"))
      lWhere = "select " + q("id") + " from " + q(iTable) + " where " + lWhere;
    lArgs = lArgs.clone();
    for (int i = 0; i < lArgs.length; i++)
      if (lArgs[i] instanceof Character)
        lArgs[i] = String.valueOf(lArgs[i]);
    List<Object> lResult = new ArrayList<Object>();
    for (Object lPk : query(lWhere, lArgs))
      lResult.add(localObject((String) lPk));
    return lResult;
  }

  // ---------------------------------------------------------------- relations

  private Object getRelated(FT_TRole pRole, String pPk)
  {
    String lSql = "select " + q(pRole.iOther) + " from " + q(pRole.iTable) + " where " + q(pRole.iMine) + " = ?";
    if (!pRole.iMany)
    {
      List<Object> lKeys = query(lSql, pPk);
      return lKeys.isEmpty() ? null : pRole.iTarget.localObject((String) lKeys.get(0));
    }
    return new FT_TRelationCollection(pRole, pPk);
  }

  private static void link(FT_TRole pRole, String pPk, String pTarget)
  {
    if (pRole.iInverse != null && !pRole.iInverse.iMany)
      update("delete from " + q(pRole.iTable) + " where " + q(pRole.iOther) + " = ?", pTarget);
    if (query("select " + q(pRole.iOther) + " from " + q(pRole.iTable) + " where " + q(pRole.iMine) + " = ? and " + q(pRole.iOther) + " = ?", pPk, pTarget).isEmpty())
      update("insert into " + q(pRole.iTable) + " (" + q(pRole.iMine) + ", " + q(pRole.iOther) + ") values (?, ?)", pPk, pTarget);
  }

  private void setRelated(FT_TRole pRole, String pPk, Object pValue)
  {
    update("delete from " + q(pRole.iTable) + " where " + q(pRole.iMine) + " = ?", pPk);
    if (!pRole.iMany)
    {
      if (pValue != null)
        link(pRole, pPk, pkOf(pValue));
    }
    else if (pValue != null)
    {
      for (Object lItem : new ArrayList<Object>((Collection<?>) pValue))
        link(pRole, pPk, pkOf(lItem));
    }
  }

  /** The live collection of a many-valued role: changes go straight to the relation table. */
  class FT_TRelationCollection extends AbstractCollection<Object>
  {
    private final FT_TRole iRole;
    private final String iPk;

    FT_TRelationCollection(FT_TRole pRole, String pPk)
    {
      iRole = pRole;
      iPk = pPk;
    }

    private List<Object> keys()
    {
      return query("select " + q(iRole.iOther) + " from " + q(iRole.iTable) + " where " + q(iRole.iMine) + " = ?", iPk);
    }

    public Iterator<Object> iterator()
    {
      final Iterator<Object> lKeys = keys().iterator();
      return new Iterator<Object>()
      {
        private String iLast;

        public boolean hasNext()
        {
          return lKeys.hasNext();
        }

        public Object next()
        {
          iLast = (String) lKeys.next();
          return iRole.iTarget.localObject(iLast);
        }

        public void remove()
        {
          update("delete from " + q(iRole.iTable) + " where " + q(iRole.iMine) + " = ? and " + q(iRole.iOther) + " = ?", iPk, iLast);
        }
      };
    }

    public int size()
    {
      return keys().size();
    }

    public boolean contains(Object pObject)
    {
      return pObject instanceof EJBLocalObject && keys().contains(pkOf(pObject));
    }

    public boolean add(Object pObject)
    {
      if (contains(pObject))
        return false;
      written(iPk);
      link(iRole, iPk, pkOf(pObject));
      return true;
    }

    public boolean remove(Object pObject)
    {
      if (!(pObject instanceof EJBLocalObject))
        return false;
      written(iPk);
      return update("delete from " + q(iRole.iTable) + " where " + q(iRole.iMine) + " = ? and " + q(iRole.iOther) + " = ?", iPk, pkOf(pObject)) > 0;
    }
  }

  // ---------------------------------------------------------------- handlers

  /** Completes the abstract methods of XxxBeanCMP: CMP fields and relations. */
  class FT_TBeanHandler implements InvocationHandler
  {
    public Object invoke(Object pBean, Method pMethod, Object[] pArgs) throws Throwable
    {
      String lName = pMethod.getName();
      FT_TState lState = iStates.get(pBean);
      boolean lGet = lName.startsWith("get") && pMethod.getParameterTypes().length == 0;
      boolean lSet = lName.startsWith("set") && pMethod.getParameterTypes().length == 1;
      // Other abstract methods, ejbSelect methods among them, return null here instead of running
      // a query.
      if (!lGet && !lSet)
        return null; // abstract methods without callers (FileProxyBean.markDirty)
      String lProp = lName.substring(3);
      Class<?> lType = iFields.get(lProp);
      if (lType != null)
      {
        if (lState.iPending != null)
        {
          if (lSet)
            lState.iPending.put(lProp, pArgs[0]);
          return lGet ? fromDb(lState.iPending.get(lProp), lType) : null;
        }
        if (lSet)
        {
          written(lState.iPk);
          // Each CMP setter writes its column at once, so a failing write surfaces in the setter
          // itself, whereas JBoss keeps field values in the instance and writes the changed ones
          // when it synchronizes.
          update("update " + q(iTable) + " set " + q(column(lProp)) + " = ? where " + q("id") + " = ?", pArgs[0], lState.iPk);
          return null;
        }
        List<Object> lValue = query("select " + q(column(lProp)) + " from " + q(iTable) + " where " + q("id") + " = ?", lState.iPk);
        if (lValue.isEmpty())
          throw new NoSuchObjectLocalException(iName + " " + lState.iPk + " does not exist");
        return fromDb(lValue.get(0), lType);
      }
      FT_TRole lRole = iRoles.get(lProp);
      if (lRole == null || lRole.iTable == null)
        throw new EJBException(iName + "." + lName + ": no such field or relation");
      if (lState.iPending != null)
        throw new IllegalStateException("Relations cannot be used in ejbCreate: " + iName + "." + lName);
      if (lGet)
        return getRelated(lRole, lState.iPk);
      written(lState.iPk);
      setRelated(lRole, lState.iPk, pArgs[0]);
      return null;
    }
  }

  /** The last element of the entity interceptor chain: the call on the bean instance. */
  class FT_TBeanInvoker extends AbstractInterceptor
  {
    public Object invoke(Invocation pInvocation) throws Exception
    {
      Object lBean = pInvocation.getEnterpriseContext();
      try
      {
        return pInvocation.getMethod().invoke(lBean, pInvocation.getArguments());
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof Exception)
          throw (Exception) e.getCause();
        throw (Error) e.getCause();
      }
    }
  }

  /** The local object of one key. */
  class FT_TLocalHandler implements InvocationHandler
  {
    final String iPk;

    FT_TLocalHandler(String pPk)
    {
      iPk = pPk;
    }

    public Object invoke(final Object pProxy, final Method pMethod, final Object[] pArgs) throws Throwable
    {
      String lName = pMethod.getName();
      if (pMethod.getDeclaringClass() == Object.class)
      {
        if (lName.equals("equals"))
          return Boolean.valueOf(pArgs[0] == pProxy || (pArgs[0] != null && sameEntity(pArgs[0])));
        if (lName.equals("hashCode"))
          return Integer.valueOf(iPk.hashCode());
        return iName + "[" + iPk + "]";
      }
      if (lName.equals("getPrimaryKey") && pMethod.getParameterTypes().length == 0)
        return iPk;
      if (lName.equals("getEJBLocalHome"))
        return iHome;
      if (lName.equals("isIdentical"))
        return Boolean.valueOf(pArgs[0] != null && sameEntity(pArgs[0]));
      // Every business call on a local object runs as Required, whatever transaction attribute the
      // descriptor gives the method; getPrimaryKey, getEJBLocalHome and isIdentical are answered
      // above without a transaction.
      return required(new FT_TCall()
      {
        public Object call() throws Throwable
        {
          if (pMethod.getName().equals("remove") && pMethod.getParameterTypes().length == 0)
          {
            FT_TEntityHome.this.remove(iPk);
            return null;
          }
          if (!exists(iPk))
            throw new NoSuchObjectLocalException(iName + " " + iPk + " does not exist");
          Object lBean = bean(iPk);
          enlist(iPk, lBean);
          Method lBeanMethod = iBeanClass.getMethod(pMethod.getName(), pMethod.getParameterTypes());
          Invocation lInvocation = new Invocation(iPk, lBeanMethod, pArgs == null ? new Object[0] : pArgs,
            FT_TTransactionManager.getInstance().getActiveTransaction(), null, null);
          lInvocation.setEnterpriseContext(lBean);
          // Only business calls on local objects pass through the interceptors, via invoke; home
          // calls never reach them, whereas JBoss sends home calls down the same chain through
          // invokeHome.
          return iInterceptors.isEmpty() ? new FT_TBeanInvoker().invoke(lInvocation) : iInterceptors.get(0).invoke(lInvocation);
        }
      });
    }

    private boolean sameEntity(Object pOther)
    {
      return pOther instanceof EJBLocalObject && iLocal.isInstance(pOther) && iPk.equals(pkOf(pOther));
    }
  }

  /** The LocalHome: create, finders, remove. */
  class FT_THomeHandler implements InvocationHandler
  {
    public Object invoke(Object pProxy, final Method pMethod, final Object[] pArgs) throws Throwable
    {
      final String lName = pMethod.getName();
      if (pMethod.getDeclaringClass() == Object.class)
      {
        if (lName.equals("equals"))
          return Boolean.valueOf(pProxy == pArgs[0]);
        if (lName.equals("hashCode"))
          return Integer.valueOf(System.identityHashCode(pProxy));
        return iName + "LocalHome";
      }
      // Home calls likewise always run as Required.
      return required(new FT_TCall()
      {
        public Object call() throws Throwable
        {
          if (lName.equals("create"))
            return create(pMethod, pArgs);
          if (lName.equals("findByPrimaryKey"))
          {
            String lPk = String.valueOf(pArgs[0]);
            if (!exists(lPk))
              throw new ObjectNotFoundException(iName + " " + lPk + " not found");
            return localObject(lPk);
          }
          if (lName.startsWith("find"))
          {
            Collection<Object> lFound = find(pMethod, pArgs);
            if (Collection.class.isAssignableFrom(pMethod.getReturnType()))
              return lFound;
            if (lFound.isEmpty())
              throw new ObjectNotFoundException(iName + "." + lName + ": nothing found");
            // A single-object finder that matches several rows returns the first one in query
            // order, where the EJB specification calls for a FinderException.
            return lFound.iterator().next();
          }
          if (lName.equals("remove"))
          {
            FT_TEntityHome.this.remove(String.valueOf(pArgs[0]));
            return null;
          }
          // Home business methods of the bean (its ejbHome methods) are not dispatched; any home
          // method other than create, a finder or remove throws this RemoveException.
          throw new RemoveException(iName + "LocalHome." + lName + " is not supported");
        }
      });
    }
  }

  static void log(String pText)
  {
    FT_TContainer.log(pText);
  }
}
