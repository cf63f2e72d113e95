package com.quasarix.ms.service;

/**
 * 
 * 收藏广播
 * 
 */
public class CollectReceiver {
	
}
