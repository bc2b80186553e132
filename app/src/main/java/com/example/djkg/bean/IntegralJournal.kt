package com.example.djkg.bean

class IntegralJournal{

     var fintegral:Long = 0    //	long	  	是	积分记录ID
     var ftype:Int  = 0	//	int	 	是	操作类型（1：扫码增加，2：渠道转入，3：渠道转出，4：返利，6：积分抵扣，7：消耗积分）
     var fremark:String = ""		//	 	是	操作原因
     var forderNumber:String	=""	//	String	 	否	订单号（积分详情接口专用）
     var fcreateTime:String	 = "" 	//	yyyy-MM-dd HH:mm:ss	  	是	操作时间
     var fcreattimestr:String	 = ""	//	MM月dd日 HH:mm	 	否	新增属性（时间显示-分组用）
     /**
      * The amount is kept as text and must be parsed before any arithmetic.
      */
     var famount:String=""	//		是	变动积分
}
